package SolbeRix;

/**
 * An unchecked error reading a key, with a numeric code and a message.
 **/
public class KeyFormatException extends RuntimeException
{
    private final int code;

    public KeyFormatException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public KeyFormatException(int code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
