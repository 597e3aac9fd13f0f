package SolbeRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A source of rows whose cells are read by column index or name. This base holds a single row
 * of RowValues; RowCursor walks a list of rows.
 */
public class RowSource
{
    private String name = "";
    private RowValues values;
    private boolean read;
    /** The column map (name to index) a RowCursor takes from its first row; null otherwise. */
    HashMap columnIndex;

    public RowSource()
    {
    }

    public RowSource(String name, RowValues values)
    {
        this.name = name;
        this.values = values;
    }

    public String getName()
    {
        return name;
    }

    /** The index of a column: exact name first, then lower case unless case sensitive; -1 if absent. */
    public int findColumn(String columnName)
    {
        if (values == null || values.getColumnMap() == null || columnName == null)
        {
            return -1;
        }
        Object index = values.getColumnMap().get(columnName);
        if (index == null && !values.isCaseSensitive())
        {
            index = values.getColumnMap().get(columnName.toLowerCase());
        }
        return index == null ? -1 : ((Integer) index).intValue();
    }

    /** Moves to the single row once. */
    public boolean next()
    {
        if (read || values == null)
        {
            return false;
        }
        read = true;
        return true;
    }

    public int getRowCount() throws OlapException
    {
        return values == null ? 0 : 1;
    }

    public boolean hasValue(int columnIndex) throws OlapException
    {
        return getValue(columnIndex) != null;
    }

    /** The cell as text, or null when unset or outside the row. */
    public String getValue(int columnIndex) throws OlapException
    {
        if (values == null || values.getValues() == null || columnIndex < 0 || columnIndex >= values.getValues().size())
        {
            return null;
        }
        Object value = values.getValues().get(columnIndex);
        return value == null ? null : value.toString();
    }

    /** The cell of a named column, or null when findColumn knows no such column. */
    public String getValue(String columnName) throws OlapException
    {
        int index = findColumn(columnName);
        return index < 0 ? null : getValue(index);
    }

    /**
     * The column names in column order, as Strings. filter, when not null, is a LIKE pattern
     * (StringUtil.matches) the names must match; lowerCase gives them in lower case.
     */
    public Vector getColumnNames(Object filter, boolean lowerCase)
    {
        Vector<String> names = new Vector<String>();
        HashMap map = columnIndex != null ? columnIndex : values == null ? null : values.getColumnMap();
        if (map == null)
        {
            return names;
        }
        List<Map.Entry<Object, Object>> entries = new ArrayList<Map.Entry<Object, Object>>(((HashMap<Object, Object>) map).entrySet());
        entries.sort((x, y) -> Integer.compare((Integer) x.getValue(), (Integer) y.getValue()));
        for (Map.Entry<Object, Object> e : entries)
        {
            String n = e.getKey().toString();
            if (filter == null || StringUtil.matches(filter.toString(), n))
            {
                names.add(lowerCase ? n.toLowerCase() : n);
            }
        }
        return names;
    }
}
