package SolbeRix;

/**
 * Marker strings. NULL_VALUE stands for a SQL NULL in a row of strings; it is its own instance
 * and is recognised by reference, so an equal string is not NULL.
 */
public final class StringConstants
{
    public static final String NULL_VALUE = new String("");

    private StringConstants()
    {
    }
}
