package SolbeRix;

import java.text.MessageFormat;

/**
 * Builds the project's errors. ErrorBuilder, FunctionErrors and SqlErrors are other names of
 * this class.
 */
public class ErrorFactory
{
    protected ErrorFactory()
    {
    }

    /** An error of function fn with a plain message. */
    public static FunctionException createError(String fn, String message)
    {
        return new FunctionException(fn, message);
    }

    /** An error with code and pattern, where {0}, {1}, ... are replaced by args. */
    public static FunctionException create(String code, String pattern, Object[] args)
    {
        return new FunctionException(code, MessageFormat.format(pattern, args));
    }

    /** An error with a numeric code and a plain message. */
    public static OlapException create(int code, String message)
    {
        return new OlapException(String.valueOf(code), message);
    }

    /** An error known by its number: 240 no connection, 201 connection not open. */
    public static OlapException create(int code)
    {
        switch (code)
        {
            case 240:
                return create(code, "No connection is available.");
            case 201:
                return create(code, "The connection is not open.");
            default:
                return create(code, "Error " + code + ".");
        }
    }
}
