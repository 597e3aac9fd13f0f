package SolbeRix;

import java.util.Hashtable;

/**
 * One reader's use of a connection: per-call properties (such as "catalogname" and "tablename")
 * and Discover queries sent through the connection.
 **/
public class OlapSession
{
    private final SsasConnection connection;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public OlapSession(SsasConnection connection)
    {
        this.connection = connection;
    }

    public String getProperty(String name)
    {
        return properties.get(name.toLowerCase());
    }

    public void setProperty(String name, String value)
    {
        if (value == null) properties.remove(name.toLowerCase());
        else properties.put(name.toLowerCase(), value);
    }

    public void query(DiscoverRequest request, Restrictions restrictions, RowCallback callback) throws OlapException
    {
        connection.discover(request.getRequestType(), restrictions, callback);
    }
}
