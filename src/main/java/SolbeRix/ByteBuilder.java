package SolbeRix;

import java.util.Arrays;

/**
 * A name of the project's ByteBuffer, with the members its callers use under other names.
 **/
public class ByteBuilder extends ByteBuffer
{
    public void append(byte[] data)
    {
        appendAll(data);
    }

    public byte[] toByteArray()
    {
        return getBytes();
    }

    /** The bytes from index from up to, not including, index to. */
    public byte[] range(int from, int to)
    {
        return Arrays.copyOfRange(getBytes(), from, to);
    }
}
