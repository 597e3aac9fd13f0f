/*
 * Forward-only cursor over an in-memory list of rows. It takes the column name-to-index map from
 * the first row. Calling next moves the index before each read, so a new cursor starts before the
 * first row.
 */
package SolbeRix;

import java.util.HashMap;
import java.util.List;

final class RowCursor<T extends List<Row>> extends RowSource
{

    private T rows;

    private int rowIndex = -1;

    private Row currentRow;

    private int rowCount;

    public RowCursor(T rows)
            throws Exception
    {
        this.rows = rows;
        if (this.rows != null && this.rows.size() > 0)
        {
            // The row count is fixed here, so rows added to the list later are never visited.
            this.rowCount = this.rows.size();
            this.columnIndex = rowAt(0).getColumnMap();
        }
        else
        {
            this.rowCount = 0;
            this.columnIndex = null;
        }
    }

    @Override
    public int findColumn(String columnName)
    {
        // With no rows there is no column map, so every lookup returns -1.
        if (this.columnIndex == null)
        {
            return -1;
        }
        // exact name first, then its lower-case form
        if (this.columnIndex.containsKey(columnName))
        {
            return ((Integer) this.columnIndex.get(columnName)).intValue();
        }
        String columnNameLowerCase = columnName.toLowerCase();
        if (this.columnIndex.containsKey(columnNameLowerCase))
        {
            return ((Integer) this.columnIndex.get(columnNameLowerCase)).intValue();
        }
        return -1;
    }

    @Override
    public boolean next()
    {
        // The index keeps rising past the end, so further calls keep returning false and
        // currentRow stays on the last row.
        this.rowIndex++;
        if (this.rowIndex < this.rowCount)
        {
            this.currentRow = rowAt(rowIndex);
            return true;
        }
        return false;
    }

    @Override
    public int getRowCount()
            throws OlapException
    {
        return this.rowCount;
    }

    @Override
    public boolean hasValue(int columnIndex)
            throws OlapException
    {
        // Before the first next there is no current row, and this reports true.
        if (this.currentRow != null)
        {
            if (this.currentRow.get(columnIndex) == null)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getValue(int columnIndex)
            throws OlapException
    {
        if (this.currentRow != null)
        {
            String result = this.currentRow.get(columnIndex);
            // This compares references, so only the shared NULL_VALUE instance maps to null and an
            // equal string does not.
            if (StringConstants.NULL_VALUE == result)
            {
                return null;
            }
            else
            {
                return result;
            }
        }

        return null;
    }

    private Row rowAt(int rowIndex)
    {
        return this.rows.get(rowIndex);
    }

}
