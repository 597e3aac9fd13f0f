/*
 * Signature subpacket 2, holding a creation time that is decoded lazily and written back as a
 * long.
 */
package SolbeRix;

/**
 * Signature subpacket 2: signature creation time, in seconds since 1970.
 */
class CreationTimePacket extends Packet
{
    private long time;

    public CreationTimePacket()
    {
        setPacketTag(2);
    }

    public long getTime()
    {
        // The body is decoded on demand, so time is correct even if the packet has only been read.
        ensureDecoded();
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
        // setModified marks the body to be encoded again with the new time.
        setModified();
    }

    @Override
    protected void decodeBody()
    {
        time = readLong();
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        writeLong(out, time);
    }
}
