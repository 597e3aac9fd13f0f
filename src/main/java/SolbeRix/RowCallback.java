package SolbeRix;

/**
 * Called once for each row of a Discover or Execute rowset.
 **/
public interface RowCallback
{
    void readColumns(Row row) throws OlapException;
}
