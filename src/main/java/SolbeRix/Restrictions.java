package SolbeRix;

import java.util.LinkedHashMap;

/**
 * The restrictions of a Discover request, by parameter name ("catalog", "cube", or a rowset
 * column name).
 **/
public class Restrictions extends LinkedHashMap<String, String>
{
    public void set(String name, String value)
    {
        put(name, value);
    }
}
