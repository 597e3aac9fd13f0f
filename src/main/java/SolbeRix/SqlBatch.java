/*
 * Collects statements in the order added and joins their SQL into one script, with ";\n" between
 * neighbours and none after the last.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/** Statements written one after the other, separated by semicolons. */
public class SqlBatch {
    private final List<Statement> statements = new ArrayList<Statement>();

    public static SqlBatch create() {
        return new SqlBatch();
    }

    public void add(Statement statement) {
        statements.add(statement);
    }

    public String toSql() {
        StringBuilder sb = new StringBuilder();
        for (Statement s : statements) {
            // The separator goes in only once text exists, so two statements give "a;\nb".
            if (sb.length() > 0) sb.append(";\n");
            sb.append(s.toSql());
        }
        return sb.toString();
    }
}
