package SolbeRix;

/**
 * A date range relative to today, such as NEXT_N_MONTHS(n): start inclusive, end exclusive, so
 * {@code col = NEXT_N_MONTHS(3)} means {@code col >= start AND col < end}.
 */
public abstract class RelativeDateFunction
{
    /** The QueryContext the function is evaluated in. */
    protected final Object context;

    /** n, the count of units. */
    protected int count;

    protected RelativeDateFunction(QueryContext context)
    {
        this.context = context;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public abstract String getFunctionName();

    public abstract Literal getStartDate();

    public abstract Literal getEndDate();
}
