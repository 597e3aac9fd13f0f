package SolbeRix;

/**
 * The pair of types a source type maps to: the type a value is read as, and the type tried
 * when that fails.
 */
public class TypeMapping
{
    private final DataType primaryType;
    private final DataType secondaryType;

    public TypeMapping(DataType primaryType, DataType secondaryType)
    {
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
    }

    public DataType getPrimaryType()
    {
        return primaryType;
    }

    public DataType getSecondaryType()
    {
        return secondaryType;
    }
}
