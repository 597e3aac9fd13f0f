/*
 * Aliases for ByteUtils; copyRange takes a length, not an end index.
 */
package SolbeRix;

/** Another name of ByteUtils. */
class ByteUtil extends ByteUtils
{
    static byte[] copyOf(byte[] b)
    {
        return copy(b);
    }

    static byte[] copyRange(byte[] b, int off, int len)
    {
        return copyOfRange(b, off, len);
    }
}
