package SolbeRix;

/**
 * StringUtil under the name JsonpTableWriter, CacheAwareQuery and SsasMetadataProvider use; the
 * short members are SsasMetadataProvider's names.
 */
public class StringUtils extends StringUtil
{
    public static boolean isEmpty(String s) { return isNullOrEmpty(s); }

    public static boolean P(String s) { return isNullOrEmpty(s); }

    public static boolean p(String a, String b) { return equalsIgnoreCase(a, b); }

    public static boolean d(String s, boolean dflt) { return parseBoolean(s, dflt); }

    public static String L(String s) { return s == null ? "" : s; }

    public static String a(Throwable e) { return messageOf(e); }

    public static String[] a(String s, char sep) { return split(s, false, sep); }

    public static boolean b(String filter, StringBuilder out) { return isPattern(filter, out); }

    public static String I(String literal) { return unquoteLiteral(literal); }
}
