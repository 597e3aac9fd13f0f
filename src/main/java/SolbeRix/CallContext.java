package SolbeRix;

/** The context of a call asking a SecureChannel for a session code. */
public interface CallContext
{
}
