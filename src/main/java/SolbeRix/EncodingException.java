package SolbeRix;

/**
 * An unchecked error while encoding or decoding, with a numeric code and a message.
 **/
public class EncodingException extends RuntimeException
{
    private final int code;

    public EncodingException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public EncodingException(int code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
