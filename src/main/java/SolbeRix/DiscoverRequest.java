package SolbeRix;

/**
 * An XMLA Discover request for one schema rowset.
 **/
public class DiscoverRequest
{
    private final String requestType;

    public DiscoverRequest(String requestType)
    {
        this.requestType = requestType;
    }

    public String getRequestType()
    {
        return requestType;
    }
}
