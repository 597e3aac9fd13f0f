package SolbeRix;

/**
 * Names the logical result set a window or aggregate belongs to.
 */
public class MappingKey
{
    private final String name;

    public MappingKey(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
