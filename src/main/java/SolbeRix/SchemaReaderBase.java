package SolbeRix;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base of the readers that turn Discover rowsets into schema rows: restrictions for the requests,
 * and an output of committed rows.
 **/
public abstract class SchemaReaderBase
{
    protected Restrictions restrictions = new Restrictions();
    protected SchemaOutput output = new SchemaOutput();

    protected void beginRow(Row row)
    {
        output.begin();
    }

    /** Starts a new read: no restrictions and no rows yet. */
    protected void readSchema(OlapSession session) throws OlapException
    {
        restrictions.clear();
        output.clear();
    }

    public List<LinkedHashMap<String, Object>> getRows()
    {
        return output.getRows();
    }
}
