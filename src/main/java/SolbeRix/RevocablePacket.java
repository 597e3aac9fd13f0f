/*
 * Holds the revocable flag of a signature subpacket as one octet. decodeBody reads any non-zero
 * octet as true, encodeBody writes 1 or 0, and a new packet starts as revocable.
 */
package SolbeRix;

/**
 * Signature subpacket 7: whether the signature may be revoked.
 */
class RevocablePacket extends Packet
{
    private boolean revocable = true;

    public RevocablePacket()
    {
        setPacketTag(7);
    }

    public void setRevocable(boolean revocable)
    {
        this.revocable = revocable;
        setModified();
    }

    @Override
    protected void decodeBody()
    {
        revocable = readInt(1) != 0;
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        writeInt(out, revocable ? 1 : 0, 1);
    }
}
