package SolbeRix;

/** StringUtil under the name HavingClauseRewriter uses. */
public class Names extends StringUtil
{
    public static boolean sameName(String a, String b) { return equalsIgnoreCase(a, b); }
}
