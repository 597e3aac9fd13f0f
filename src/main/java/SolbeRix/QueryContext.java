package SolbeRix;

/**
 * What a query's functions are evaluated with: here the formatter dates are written with
 * ("yyyy-MM-dd HH:mm:ss" unless given).
 */
public class QueryContext
{
    private final DateFormatter formatter;

    public QueryContext()
    {
        this(new DateFormatter("yyyy-MM-dd HH:mm:ss"));
    }

    public QueryContext(DateFormatter formatter)
    {
        this.formatter = formatter;
    }

    public DateFormatter getFormatter()
    {
        return formatter;
    }
}
