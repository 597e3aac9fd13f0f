package SolbeRix;

/**
 * What a query's functions are evaluated with: here the formatter dates are written with
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class QueryContext
{
    private final DateFormatter formatter;

    public QueryContext()
    {
        this.formatter = new DateFormatter("yyyy-MM-dd HH:mm:ss");
    }

    public DateFormatter getFormatter()
    {
        return formatter;
    }
}
