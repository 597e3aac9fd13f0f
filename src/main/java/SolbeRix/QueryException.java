package SolbeRix;

/**
 * An error in a query or script, raised at a script element (may be null).
 */
public class QueryException extends OlapException
{
    public QueryException(String code, String message, ScriptElement element)
    {
        super(code, message);
    }
}
