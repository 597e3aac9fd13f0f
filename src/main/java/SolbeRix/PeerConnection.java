package SolbeRix;

/** A connection to a peer, as SecureChannel gives it. */
public interface PeerConnection
{
}
