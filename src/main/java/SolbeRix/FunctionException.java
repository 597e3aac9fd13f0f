package SolbeRix;

/**
 * An error raised by a SQL function or formatter, with the function's name as its code.
 */
public class FunctionException extends OlapException
{
    public FunctionException(String code, String message)
    {
        super(code, message);
    }

    public FunctionException(String code, String message, Throwable cause)
    {
        super(code, message, cause);
    }
}
