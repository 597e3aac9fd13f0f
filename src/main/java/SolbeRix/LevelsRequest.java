package SolbeRix;

/**
 * Discover of the MDSCHEMA_LEVELS rowset.
 **/
public class LevelsRequest extends DiscoverRequest
{
    public LevelsRequest()
    {
        super("MDSCHEMA_LEVELS");
    }
}
