package SolbeRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Collects what an XML result handler reads: in data mode the values of the current row (the
 * map given to beginRow, emptied for each row), otherwise schema rows (columnname, datatype).
 * It is its own state (getState).
 **/
public class ResultWriter
{
    private final Hashtable<String, String> parameters = new Hashtable<String, String>();
    private final HashMap<String, String> schemaRow = new HashMap<String, String>();
    private final List<String[]> schema = new ArrayList<String[]>();
    private HashMap row = new HashMap();
    private boolean dataMode;

    public String getParameter(String name)
    {
        return parameters.get(name);
    }

    public void setParameter(String name, String value)
    {
        parameters.put(name, value);
    }

    public ResultWriter getState()
    {
        return this;
    }

    public void setDataMode(boolean value)
    {
        this.dataMode = value;
    }

    public boolean isDataMode()
    {
        return dataMode;
    }

    public void beginRow(HashMap map) throws OlapException
    {
        map.clear();
        this.row = map;
    }

    public void put(String name, String value) throws OlapException
    {
        if (dataMode) row.put(name, value);
        else schemaRow.put(name, value);
    }

    /** Ends a schema row: one column, its name and its type. */
    public void writeRow() throws OlapException
    {
        schema.add(new String[] {schemaRow.get("columnname"), schemaRow.get("datatype")});
        schemaRow.clear();
    }

    /** The values of the current row, by element name. */
    public HashMap<String, String> getRow()
    {
        return row;
    }

    /** The schema rows written so far: {column name, data type}. */
    public List<String[]> getSchema()
    {
        return schema;
    }
}
