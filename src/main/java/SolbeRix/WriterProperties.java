package SolbeRix;

import java.util.Hashtable;

/** The properties of a response being written, e.g. "jsonp" = "true". */
public class WriterProperties extends Hashtable<String, String>
{
    public void set(String name, String value)
    {
        put(name, value);
    }
}
