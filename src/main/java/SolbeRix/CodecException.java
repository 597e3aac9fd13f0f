package SolbeRix;

/**
 * An unchecked error of the stream codecs.
 **/
public class CodecException extends RuntimeException
{
    public CodecException(String message)
    {
        super(message);
    }

    public CodecException(Throwable cause)
    {
        super(cause);
    }
}
