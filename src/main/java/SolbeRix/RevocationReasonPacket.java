/*
 * Keeps a revocation reason code and its text for a signature subpacket. Getters call
 * ensureDecoded so they read the parsed body, and setters mark the packet modified so that
 * encodeBody rebuilds it.
 */
package SolbeRix;

/**
 * Signature subpacket 29: reason for revocation, a code octet and a UTF-8 text.
 */
class RevocationReasonPacket extends Packet
{
    private int reasonCode;
    private ByteBuffer reason = new ByteBuffer();

    public RevocationReasonPacket()
    {
        setPacketTag(29);
    }

    public int getReasonCode()
    {
        ensureDecoded();
        return reasonCode;
    }

    public void setReasonCode(int code)
    {
        reasonCode = code;
        setModified();
    }

    public String getReason()
    {
        ensureDecoded();
        return reason.getString();
    }

    public void setReason(String text)
    {
        reason.setString(text);
        setModified();
    }

    @Override
    protected void decodeBody()
    {
        reasonCode = readInt(1);
        reason.clear();
        // The text is every byte after the code octet, so a 5-byte body gives the code plus 4 text
        // bytes.
        readBytes(reason, getBody().length - 1);
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        writeInt(out, reasonCode, 1);
        out.append(reason.getData(), reason.length());
    }
}
