package SolbeRix;

import java.util.HashMap;
import java.util.Vector;

/**
 * One row of named string cells. The column map gives each name its position.
 */
public class Row
{
    private final HashMap<String, Integer> columnMap = new HashMap<String, Integer>();
    private final Vector<String> values = new Vector<String>();

    public Row()
    {
    }

    /** The cell at index, or null outside the row. */
    public String get(int index)
    {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    /** The cell of the column with exactly this name, or null when it was never set. */
    public String get(String name)
    {
        Integer index = columnMap.get(name);
        return index == null ? null : get(index.intValue());
    }

    /** Name to Integer position. */
    public HashMap getColumnMap()
    {
        return columnMap;
    }

    /** Sets a cell; a new name is added at the end. */
    public void set(String name, String value)
    {
        Integer index = columnMap.get(name);
        if (index == null)
        {
            columnMap.put(name, values.size());
            values.add(value);
        }
        else
        {
            values.set(index.intValue(), value);
        }
    }
}
