/*
 * Holds the expiration as a count of seconds, read from and written as four bytes, with the body
 * decoded on the first get.
 */
package SolbeRix;

/**
 * Signature subpacket 9: key expiration time, in seconds after the key's creation.
 */
class KeyExpirationTime extends Packet
{
    private int seconds;

    public KeyExpirationTime()
    {
        setPacketTag(9);
    }

    public int getSeconds()
    {
        ensureDecoded();
        return seconds;
    }

    public void setSeconds(int seconds)
    {
        this.seconds = seconds;
        setModified();
    }

    @Override
    protected void decodeBody()
    {
        // Reads exactly four bytes, whatever the body's length.
        seconds = readInt(4);
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        writeInt(out, seconds, 4);
    }
}
