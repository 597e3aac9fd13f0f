package SolbeRix;

/**
 * A source of packet bytes read one packet at a time.
 */
public interface PacketSource
{
    /** The next byte, or -1 at the end. */
    int readByte();

    /** Reads up to n bytes into buf from index 0; returns the count, 0 or less at the end. */
    int read(byte[] buf, int n);
}
