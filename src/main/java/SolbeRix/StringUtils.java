package SolbeRix;

/**
 * StringUtil under the name JsonpTableWriter, CacheAwareQuery and SsasMetadataProvider use.
 */
public class StringUtils extends StringUtil
{
    public static boolean isEmpty(String s) { return isNullOrEmpty(s); }




    public static String nullToEmpty(String s) { return s == null ? "" : s; }


    public static String[] split(String s, char sep) { return split(s, false, sep); }


}
