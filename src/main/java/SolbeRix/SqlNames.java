package SolbeRix;

/**
 * Name helpers for dialect writers.
 */
public class SqlNames {
    private static final IdentifierQuoter BRACKETS = new IdentifierQuoter("[", "]");

    /**
     * Strips the quotes of a name quoted with the given quoter or with brackets.
     */
    public static String normalize(String name, IdentifierQuoter quoter) {
        if (name == null) return null;
        String s = quoter.unquote(name);
        if (s == null) s = BRACKETS.unquote(name);
        return s == null ? name : s;
    }
}
