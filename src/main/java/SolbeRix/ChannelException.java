package SolbeRix;

/** A SecureChannel could not get a session code. */
public class ChannelException extends Exception
{
    public ChannelException(String message)
    {
        super(message);
    }
}
