package SolbeRix;

/**
 * An unchecked error with a numeric code, raised on bad input or a failed file operation.
 **/
public class ParseException extends RuntimeException
{
    private final int code;

    public ParseException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
