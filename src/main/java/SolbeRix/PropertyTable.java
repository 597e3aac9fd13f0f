package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's property metadata as rows, one Row a property, with the columns in COLUMNS: Name,
 * ShortDescription, Type, Values, Default, Category, Required, Value, IsSessionProperty,
 * IsSensitive and PropertyName (the key).
 **/
public class PropertyTable
{
    public static final String[] COLUMNS = {"Name", "ShortDescription", "Type", "Values", "Default", "Category", "Required", "Value",
        "IsSessionProperty", "IsSensitive", "PropertyName"};

    private final List<Row> rows = new ArrayList<Row>();

    /** flat holds COLUMNS.length strings a property, in the order of COLUMNS. */
    public PropertyTable(String[] flat)
    {
        for (int i = 0; i + COLUMNS.length <= flat.length; i += COLUMNS.length) {
            String[] row = new String[COLUMNS.length];
            System.arraycopy(flat, i, row, 0, COLUMNS.length);
            addRow(row, COLUMNS);
        }
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public Row getRow(int index)
    {
        return rows.get(index);
    }

    /** Appends a row whose cells are named by columns. */
    public void addRow(String[] row, String[] columns)
    {
        Row r = new Row();
        for (int i = 0; i < columns.length; i++) {
            r.set(columns[i], i < row.length ? row[i] : null);
        }
        rows.add(r);
    }

    /** Ends the appends; the rows keep the order they were added in. */
    public void endAddRows()
    {
    }

    public List getRows()
    {
        return rows;
    }
}
