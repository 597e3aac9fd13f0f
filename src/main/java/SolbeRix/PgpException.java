package SolbeRix;

/**
 * An unchecked error of the OpenPGP code, with a numeric code and a message.
 **/
public class PgpException extends RuntimeException
{
    private final int code;

    public PgpException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public PgpException(Throwable cause)
    {
        this(cause, 0, describe(cause));
    }

    public PgpException(Throwable cause, int code, String message)
    {
        super(message, cause);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /** The message of an exception, or its class name when it has none. */
    public static String describe(Throwable e)
    {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }
}
