package SolbeRix;

/**
 * A reader of a catalog's columns through an OlapSession.
 **/
public interface ColumnSource
{
    String getDefaultName();

    void readCatalog(OlapSession session) throws OlapException;
}
