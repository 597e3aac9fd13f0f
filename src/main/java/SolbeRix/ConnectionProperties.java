package SolbeRix;

/**
 * A driver's connection property definitions: a flat table of twelve strings per property (key,
 * display name, Java type, default, allowed values, description, required, category, ...),
 * looked up by key ignoring case.
 **/
public abstract class ConnectionProperties
{
    public static final int SLOTS = 12;

    protected abstract boolean acceptsUrl(String kind);

    protected abstract String[] getConnectionProperties();

    /** The key as the table spells it, or null for an unknown property. */
    public String getKey(String name)
    {
        int i = indexOf(name);
        return i < 0 ? null : getConnectionProperties()[i];
    }

    /** The default value of a property, or null for an unknown one. */
    public String getDefault(String name)
    {
        int i = indexOf(name);
        return i < 0 ? null : getConnectionProperties()[i + 3];
    }

    private int indexOf(String name)
    {
        String[] p = getConnectionProperties();
        for (int i = 0; i < p.length; i += SLOTS) {
            if (p[i].equalsIgnoreCase(name)) return i;
        }
        return -1;
    }
}
