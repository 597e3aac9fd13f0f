package SolbeRix;

/**
 * A name and its value, one entry of a NamedEntries set; HeaderEntry holds the logic.
 */
public class NamedEntry extends HeaderEntry
{
    public NamedEntry(String name, String value)
    {
        super(name, value);
    }
}
