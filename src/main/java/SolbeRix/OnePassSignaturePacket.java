/*
 * Reads and writes a fixed layout of one-byte fields around the key ID; each setter changes a held
 * value and marks the packet modified, and getHashAlgorithm decodes the body first.
 */
package SolbeRix;

/**
 * One-pass signature packet (tag 4): announces a signature that follows the signed data. Flag
 * 0 means another one-pass packet follows (nested).
 */
class OnePassSignaturePacket extends Packet
{
    private int signatureType;
    private int hashAlgorithm;
    private int keyAlgorithm;
    private ByteBuffer keyId = new ByteBuffer();
    private boolean nested;

    public OnePassSignaturePacket()
    {
        setPacketTag(4);
        // The key ID starts eight bytes long, so the body has its full length before setKeyId is
        // called.
        keyId.appendAll(new byte[8]);
    }

    public int getHashAlgorithm()
    {
        ensureDecoded();
        return hashAlgorithm;
    }

    public void setHashAlgorithm(int hash)
    {
        hashAlgorithm = hash;
        setModified();
    }

    public void setSignatureType(int type)
    {
        signatureType = type;
        setModified();
    }

    public void setKeyAlgorithm(int algorithm)
    {
        keyAlgorithm = algorithm;
        setModified();
    }

    public void setKeyId(byte[] id, int length)
    {
        keyId.set(id, length);
        setModified();
    }

    public void setNested(boolean nested)
    {
        this.nested = nested;
        setModified();
    }

    @Override
    protected void decodeBody()
    {
        // The version byte is read and dropped; encodeBody always writes 3.
        readInt(1);
        signatureType = readInt(1);
        hashAlgorithm = readInt(1);
        keyAlgorithm = readInt(1);
        keyId.clear();
        readKeyId(keyId);
        // The flag is inverted on the wire: 0 means nested is true, and encodeBody writes 0 for
        // nested, 1 otherwise.
        nested = readInt(1) == 0;
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        writeInt(out, 3, 1);
        writeInt(out, signatureType, 1);
        writeInt(out, hashAlgorithm, 1);
        writeInt(out, keyAlgorithm, 1);
        // Writes however many bytes keyId holds, so a setKeyId length other than eight changes the
        // body's length.
        out.append(keyId.getData(), keyId.length());
        writeInt(out, nested ? 0 : 1, 1);
    }
}
