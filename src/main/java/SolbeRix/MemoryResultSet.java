/*
 * Holds rows in memory as vectors behind a cursor that starts before the first row. next and
 * previous move the cursor. getValue reads from the current row; when asked for a type other than
 * the column's declared type, it converts the value's string form using the column precision.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.Vector;

public class MemoryResultSet implements ResultSet
{
    private ArrayList<Vector> rows = new ArrayList<Vector>();
    /**
     * -1 means before the first row; close returns to it and drops the rows.
     */
    private int current = -1;
    private ColumnInfo[] columns;
    private ValueConverter fmt;

    public MemoryResultSet(ColumnInfo[] columns)
    {
        this.columns = columns;
        this.fmt = ValueConverter.DEFAULT;
    }

    public void addRow(Vector row)
    {
        rows.add(row);
    }

    @Override
    public boolean previous() throws Exception
    {
        // Stops at the first row and never moves back to before it.
        if (current <= 0)
        {
            return false;
        }
        current--;
        return true;
    }

    @Override
    public boolean next() throws Exception
    {
        // With no rows, size minus one is -1, which equals the start position, so next returns
        // false at once.
        if (current == rows.size() - 1)
        {
            return false;
        }
        current++;
        return true;
    }

    @Override
    public boolean hasRow(int anOffset) throws Exception
    {
        return anOffset >= 0 && anOffset < current;
    }

    @Override
    public void close() throws Exception
    {
        current = -1;
        rows = new ArrayList<Vector>();
    }
    
    @Override
    public void accept(Visitor visitor) 
    {
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception
    {
        return columns;
    }

    @Override
    public Object getValue(int anIndex) throws Exception
    {
        return rows.get(current).get(anIndex);
    }

    @Override
    public Object getValue(int anIndex, int aType) throws Exception
    {
        Object val = rows.get(current).get(anIndex);
        // Null values are returned unconverted whatever type is asked for.
        if (val == null)
        {
            return val;
        }
        if (aType != columns[anIndex].getType())
        {
            int precision = columns[anIndex].getPrecision();
            return fmt.convert(String.valueOf(val), aType, precision);
        }
        return val;
    }

    @Override
    public int getColumnCount()
    {
        // Counts the values in the current row, not the columns array, so it needs the cursor on a
        // row.
        return rows.get(current).size();
    }

    @Override
    public int getRowCount() throws Exception
    {
        return -1;
    }
}
