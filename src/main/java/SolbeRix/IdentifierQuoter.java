package SolbeRix;

/**
 * Quotes identifiers with a pair of quote characters, doubling the closing one inside the name.
 */
public class IdentifierQuoter {
    public static final IdentifierQuoter POSTGRES = new IdentifierQuoter("\"", "\"");

    private final String open;
    private final String close;

    public IdentifierQuoter(String open, String close) {
        this.open = open;
        this.close = close;
    }

    public String quote(String name) {
        return open + name.replace(close, close + close) + close;
    }

    /**
     * The name without its quotes, when it is quoted with this quoter's characters; else null.
     */
    public String unquote(String name) {
        if (name.length() >= open.length() + close.length() && name.startsWith(open) && name.endsWith(close)) {
            return name.substring(open.length(), name.length() - close.length()).replace(close + close, close);
        }
        return null;
    }
}
