/*
 * Walks the FROM items of a SELECT, descending into derived tables, and gives a list with one
 * entry for each distinct table name.
 */
package SolbeRix;

/** Finds the tables a SELECT reads, subqueries included, each once. */
public class TableCollector {
    public static ExpressionList collect(SelectStatement select) {
        ExpressionList<TableReference> out = new ExpressionList<TableReference>();
        collect(select, out);
        return out;
    }

    private static void collect(SelectStatement select, ExpressionList<TableReference> out) {
        if (select == null) return;
        for (Object o : select.getTables()) {
            TableSource t = (TableSource) o;
            // A derived table is not listed itself; only the tables inside it are.
            if (t.hasInnerTable()) {
                collect(t.getInner(), out);
                continue;
            }
            boolean seen = false;
            // Duplicates are found by comparing qualified names without regard to case, scanning
            // the whole list.
            for (TableReference r : out) seen |= r.getQualifiedName().equalsIgnoreCase(t.getQualifiedName());
            // The new entry keeps only catalog, schema and name; its second argument is null.
            if (!seen) out.add(new TableSource(new TableName(t.getCatalog(), t.getSchema(), t.getName()), null));
        }
    }
}
