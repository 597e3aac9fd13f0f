package SolbeRix;

/**
 * A formatter: a function applied to a value with parameters, e.g. [attr | isbetween(1, 5)].
 */
public abstract class FormatterBase implements Function
{
    /** Formats value; an error keeps its code and comes back as a FunctionException. */
    public String format(String value, String[] params) throws FunctionException
    {
        try
        {
            return evaluate(value, params);
        }
        catch (FunctionException e)
        {
            throw e;
        }
        catch (OlapException e)
        {
            throw new FunctionException(e.getCode(), e.getMessage(), e);
        }
    }
}
