package SolbeRix;

/**
 * An unchecked error of a digest, with a numeric code and a message.
 **/
public class HashException extends CryptoException
{

    public HashException(int code, String message)
    {
        super(code, message);
    }

    public HashException(int code, String message, Throwable cause)
    {
        super(code, message, cause);
    }
}
