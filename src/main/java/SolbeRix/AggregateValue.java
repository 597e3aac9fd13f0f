package SolbeRix;

/**
 * A value of an aggregate. A window's value is a SortedMap from window start (epoch
 * milliseconds) to the List of values that fell in that window; a subclass's combine makes its
 * own.
 */
public class AggregateValue
{
    private final Object value;

    public AggregateValue(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }
}
