package SolbeRix;

/**
 * An error in a query or script, keeping the script element it was raised at (may be null).
 */
public class QueryException extends OlapException
{
    private final ScriptElement element;

    public QueryException(String code, String message, ScriptElement element)
    {
        super(code, message);
        this.element = element;
    }

    public ScriptElement getElement()
    {
        return element;
    }
}
