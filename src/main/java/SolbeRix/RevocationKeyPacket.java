package SolbeRix;

/**
 * Signature subpacket 12: revocation key. The body is a class octet (0x80, plus 0x40 when
 * sensitive) followed by the value: the key's algorithm and its fingerprint.
 */
class RevocationKeyPacket extends Packet
{
    private boolean sensitive;
    private ByteBuffer value = new ByteBuffer();

    public RevocationKeyPacket()
    {
        setPacketTag(12);
    }

    public byte[] getValue()
    {
        ensureDecoded();
        return value.getData();
    }

    public void setValue(byte[] data, int length)
    {
        value.set(data, length);
        setModified();
    }

    public void setSensitive(boolean sensitive)
    {
        this.sensitive = sensitive;
        setModified();
    }

    @Override
    protected void decodeBody()
    {
        sensitive = (readInt(1) & 0x40) != 0;
        value.clear();
        readBytes(value, getBody().length - 1);
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        writeInt(out, sensitive ? 0xC0 : 0x80, 1);
        out.append(value.getData(), value.length());
    }
}
