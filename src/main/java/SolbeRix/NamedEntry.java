package SolbeRix;

/**
 * A name and its value, one entry of a NamedEntries set.
 */
public class NamedEntry
{
    private final String name;
    private final String value;

    public NamedEntry(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
