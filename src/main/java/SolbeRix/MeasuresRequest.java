package SolbeRix;

/**
 * Discover of the MDSCHEMA_MEASURES rowset.
 **/
public class MeasuresRequest extends DiscoverRequest
{
    public MeasuresRequest()
    {
        super("MDSCHEMA_MEASURES");
    }
}
