package SolbeRix;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Byte array copies; ByteUtil and ArrayUtil are other names for these. */
class ByteUtils
{
    static byte[] copy(byte[] b)
    {
        return b.clone();
    }

    /** length bytes from off (a length, not an end index). */
    static byte[] copyOfRange(byte[] b, int off, int length)
    {
        return Arrays.copyOfRange(b, off, off + length);
    }

    static byte[] subArray(byte[] b, int off, int len)
    {
        return copyOfRange(b, off, len);
    }

    static byte[] toBytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int n)
    {
        System.arraycopy(src, srcOff, dst, dstOff, n);
    }
}
