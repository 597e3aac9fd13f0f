package SolbeRix;

/**
 * Rows of a query result, read one at a time.
 */
public interface ResultSet
{
    boolean previous() throws Exception;

    boolean next() throws Exception;

    boolean hasRow(int offset) throws Exception;

    void close() throws Exception;

    void accept(Visitor visitor);

    ColumnInfo[] getColumns() throws Exception;

    Object getValue(int index) throws Exception;

    /** The value of column index, converted to java.sql.Types type when that differs. */
    Object getValue(int index, int type) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;




}
