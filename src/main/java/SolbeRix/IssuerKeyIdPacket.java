/*
 * Keeps the issuer's key ID as raw bytes, decoded from the subpacket body on first read and
 * written back as held by encodeBody.
 */
package SolbeRix;

/**
 * Signature subpacket 16: the 8-byte key ID of the issuer.
 */
class IssuerKeyIdPacket extends Packet
{
    private ByteBuffer keyId = new ByteBuffer();

    public IssuerKeyIdPacket()
    {
        setPacketTag(16);
    }

    public byte[] getKeyId()
    {
        ensureDecoded();
        return keyId.getData();
    }

    public void setKeyId(byte[] data, int length)
    {
        keyId.set(data, length);
        setModified();
    }

    @Override
    protected void decodeBody()
    {
        keyId.clear();
        // Takes every byte of the body as the key ID, however many there are.
        readBytes(keyId, getBody().length);
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        out.append(keyId.getData(), keyId.length());
    }
}
