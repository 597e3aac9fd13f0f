package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's property metadata as rows, one Row a property, with the columns in a: Name,
 * ShortDescription, Type, Values, Default, Category, Required, Value, IsSessionProperty,
 * IsSensitive and PropertyName (the key).
 **/
public class PropertyTable
{
    public static final String[] a = {"Name", "ShortDescription", "Type", "Values", "Default", "Category", "Required", "Value",
        "IsSessionProperty", "IsSensitive", "PropertyName"};

    private final List<Row> rows = new ArrayList<Row>();

    /** flat holds a.length strings a property, in the order of a. */
    public PropertyTable(String[] flat)
    {
        for (int i = 0; i + a.length <= flat.length; i += a.length) {
            String[] row = new String[a.length];
            System.arraycopy(flat, i, row, 0, a.length);
            a(row, a);
        }
    }

    public int b()
    {
        return rows.size();
    }

    public Row m(int index)
    {
        return rows.get(index);
    }

    /** Appends a row whose cells are named by columns. */
    public void a(String[] row, String[] columns)
    {
        Row r = new Row();
        for (int i = 0; i < columns.length; i++) {
            r.b(columns[i], i < row.length ? row[i] : null);
        }
        rows.add(r);
    }

    /** Ends the appends; the rows keep the order they were added in. */
    public void c()
    {
    }

    public List f()
    {
        return rows;
    }
}
