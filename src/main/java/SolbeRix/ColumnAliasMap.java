/*
 * Keeps, per table, the columns given to addColumn and the aliases given to addAlias. applyTo uses
 * them to fill the SELECT list and to alias its column items.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The columns of a query's tables and the unique alias of each; applied to a query, it gives each
 * column item its alias and turns * into the aliased columns.
 */
public class ColumnAliasMap {
    private final Hashtable<String, List<String>> columns = new Hashtable<String, List<String>>();
    private final Hashtable<String, String> aliases = new Hashtable<String, String>();

    /**
     * Only the normalized table name is used; catalog and schema are ignored, and a null table
     * maps to the empty key.
     */
    private static String key(String catalog, String schema, String table) {
        return StringUtils.normalize(table == null ? "" : table);
    }

    public void addColumn(String catalog, String schema, String table, String column) {
        columns.computeIfAbsent(key(catalog, schema, table), k -> new ArrayList<String>()).add(column);
    }

    public void addAlias(String catalog, String schema, String table, String column, String alias) {
        aliases.put(key(catalog, schema, table) + "[" + StringUtils.normalize(column) + "]", alias);
    }

    public void applyTo(QueryDefinition query) {
        SelectStatement s = query.getSelect();
        if (s == null || s.getTable() == null) return;
        TableSource from = s.getTable();
        String table = key(from.getCatalog(), from.getSchema(), from.getName());
        ExpressionList items = new ExpressionList();
        // Only an empty SELECT list is filled, with the table's columns in the order they were
        // added; an explicit * item is kept as it is.
        if (s.getColumns().isEmpty() && columns.containsKey(table)) {
            for (String c : columns.get(table)) items.add(new ColumnReference(c));
        } else {
            items.addAll(s.getColumns());
        }
        for (Object o : items) {
            Expression e = (Expression) o;
            // Items that are not columns, the * item and items that already have an alias are left
            // unchanged.
            if (!(e instanceof ColumnReference) || e instanceof AllColumnsReference || e.hasAlias()) continue;
            // A qualified column is looked up under its own table, and an unqualified one under
            // the FROM table.
            String t = e.getTable() == null ? table : key(null, null, e.getTable().getName());
            String alias = aliases.get(t + "[" + StringUtils.normalize(e.getName()) + "]");
            if (alias != null) e.setAlias(alias);
        }
        s.setColumns(items);
    }
}
