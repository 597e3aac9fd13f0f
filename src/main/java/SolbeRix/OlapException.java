package SolbeRix;

/**
 * A checked error of the driver, with a code and a message.
 **/
public class OlapException extends Exception
{
    private final String code;

    public OlapException(String code, String message)
    {
        this(code, message, null);
    }

    public OlapException(String code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }
}
