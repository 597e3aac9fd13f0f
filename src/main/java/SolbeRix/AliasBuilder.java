package SolbeRix;

import java.util.Hashtable;

/** Makes a column alias no other column of the query has. */
public class AliasBuilder {
    /**
     * The column name, or table_column when that is taken, numbered when that is taken too. The
     * quote character is left out of the alias; ignoreCase compares without regard to case.
     */
    public static String uniqueAlias(Hashtable taken, TableReference table, String column, String quote, boolean ignoreCase) {
        String base = quote == null || quote.isEmpty() ? column : column.replace(quote, "");
        String alias = base;
        if (isTaken(taken, alias, ignoreCase)) alias = table.getName().replace(quote == null ? "" : quote, "") + "_" + base;
        String candidate = alias;
        for (int n = 2; isTaken(taken, candidate, ignoreCase); n++) candidate = alias + "_" + n;
        return candidate;
    }

    private static boolean isTaken(Hashtable taken, String alias, boolean ignoreCase) {
        for (Object v : taken.values()) {
            if (ignoreCase ? alias.equalsIgnoreCase((String) v) : alias.equals(v)) return true;
        }
        return false;
    }
}
