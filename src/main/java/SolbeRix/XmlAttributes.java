package SolbeRix;

import java.util.HashMap;

/**
 * The attributes of the current start tag. Each is filed under its name as written and under its
 * name without prefix, so getValue("field") finds "sql:field".
 **/
public class XmlAttributes
{
    private final HashMap<String, String> values = new HashMap<String, String>();

    public String getValue(String name)
    {
        return values.get(name);
    }

    void fill(org.xml.sax.Attributes attrs)
    {
        values.clear();
        for (int i = 0; i < attrs.getLength(); i++) {
            String name = attrs.getQName(i);
            values.put(name, attrs.getValue(i));
            values.put(name.substring(name.indexOf(':') + 1), attrs.getValue(i));
        }
    }
}
