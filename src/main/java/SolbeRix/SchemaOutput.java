package SolbeRix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The rows a schema reader produces: values are put into the current row, and commit keeps it.
 **/
public class SchemaOutput
{
    private LinkedHashMap<String, Object> current = new LinkedHashMap<String, Object>();
    private final List<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();

    public void put(String name, Object value)
    {
        current.put(name, value);
    }

    public void commit()
    {
        rows.add(current);
        current = new LinkedHashMap<String, Object>();
    }

    /** Starts a fresh row, dropping one that was not committed. */
    void begin()
    {
        current = new LinkedHashMap<String, Object>();
    }

    void clear()
    {
        rows.clear();
        begin();
    }

    public List<LinkedHashMap<String, Object>> getRows()
    {
        return rows;
    }
}
