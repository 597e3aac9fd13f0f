/*
 * Collects TableInfo entries in insertion order and hands them out as an array; duplicate and null
 * entries are kept as given.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tables gathered in order. */
public class TableList {
    private final List<TableInfo> tables = new ArrayList<TableInfo>();

    public void add(TableInfo table) {
        tables.add(table);
    }

    public void addAll(TableInfo[] more) {
        // A null array adds nothing, while an array holding nulls adds those nulls.
        if (more != null) tables.addAll(Arrays.asList(more));
    }

    public TableInfo[] toArray() {
        return tables.toArray(new TableInfo[0]);
    }
}
