package SolbeRix;

/**
 * The byte builder under the name PgpUserIdentity uses; the logic is in ByteBuffer.
 */
class ByteArrayBuilder extends ByteBuffer
{
    public void append(byte b)
    {
        appendByte(b);
    }

    public void setByte(int index, byte b)
    {
        byte[] data = getBytes();
        data[index] = b;
        set(data, data.length);
    }
}
