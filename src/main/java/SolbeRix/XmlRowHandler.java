package SolbeRix;

/**
 * Takes each row an XML result handler has put into its ResultWriter.
 **/
public interface XmlRowHandler
{
    void handleRow(ResultWriter writer) throws OlapException;
}
