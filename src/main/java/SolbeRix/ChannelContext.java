package SolbeRix;

/** The state a SecureChannel carries. */
public interface ChannelContext
{
}
