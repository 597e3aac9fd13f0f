package SolbeRix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Views by name, each defined by a SELECT. Added to a ViewAwareCatalog, the views are listed with
 * the tables, give the columns of their SELECT, and a query on a view reads its SELECT instead.
 */
public class ViewRule {
    private final DataConnection connection;
    private final Map<String, String> views = new LinkedHashMap<String, String>();

    public ViewRule(DataConnection connection) {
        this.connection = connection;
    }

    /** Adds a view; the definition must be a SELECT. */
    public ViewRule addView(String name, String select) throws OlapException {
        if (!(Statement.parseSql(select) instanceof SelectStatement)) {
            throw new OlapException("ViewRule", "The view " + name + " must be defined by a SELECT.");
        }
        views.put(name, select);
        return this;
    }

    /** "VIEWS": the names of the views; no other list is kept. */
    public String[] getList(String name) {
        return "VIEWS".equalsIgnoreCase(name) ? views.keySet().toArray(new String[0]) : new String[0];
    }

    private String definition(String view) {
        for (Map.Entry<String, String> v : views.entrySet()) {
            if (v.getKey().equalsIgnoreCase(view)) return v.getValue();
        }
        return null;
    }

    /** The columns of the view's SELECT, typed by its table's columns; null for another name. */
    public ColumnInfo[] getColumns(String view) throws Exception {
        String select = definition(view);
        if (select == null) return null;
        return new EmptyResultSet(new ArrayList<Object>(), (SelectStatement) Statement.parseSql(select), connection, null).getColumns();
    }

    /**
     * A FROM item naming a view becomes the view's SELECT under the item's alias (or the view's
     * name); any other item comes back as the same object.
     */
    public TableSource apply(TableSource ds) {
        String select = ds.hasInnerTable() ? null : definition(ds.getName());
        if (select == null) return ds;
        return new TableSource((SelectStatement) Statement.parseSql(select), ds.getAlias() != null ? ds.getAlias() : ds.getName(), ds.getName());
    }
}
