package SolbeRix;

import java.util.HashMap;
import java.util.Vector;

/**
 * The cells of one row with their column map (name to Integer position). When not case
 * sensitive the map holds lower-case names. The last constructor argument (what the values were
 * read from) is not kept.
 */
public class RowValues
{
    private final boolean caseSensitive;
    private final HashMap columnMap;
    private final Vector values;

    public RowValues(boolean caseSensitive, HashMap columnMap, Vector values, Object source)
    {
        this.caseSensitive = caseSensitive;
        this.columnMap = columnMap;
        this.values = values;
    }

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    public HashMap getColumnMap()
    {
        return columnMap;
    }

    public Vector getValues()
    {
        return values;
    }
}
