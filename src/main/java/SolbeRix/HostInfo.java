package SolbeRix;

/** The host a SecureChannel talks to. */
public interface HostInfo
{
}
