package SolbeRix;

/** A required argument was null; the message names it. */
public class ArgumentNullException extends IllegalArgumentException
{
    public ArgumentNullException(String name)
    {
        super(name);
    }
}
