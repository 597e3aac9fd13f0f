package SolbeRix;

import java.util.Arrays;

/**
 * Symmetric-key encrypted session key packet (tag 3, version 4): a cipher, a string-to-key
 * specifier and optionally an encrypted session key. A packet read from a message derives the
 * key from its specifier (and decrypts an enclosed session key); a new one makes an iterated and
 * salted specifier whose key is the session key.
 */
class SymmetricKeyEncryptedPacket extends Packet
{
    private byte symmetricAlgorithm = 7;
    private StringToKey s2k;
    private ByteBuffer encryptedKey = new ByteBuffer();

    public SymmetricKeyEncryptedPacket()
    {
        setPacketTag(3);
    }

    public byte getSymmetricAlgorithm()
    {
        ensureDecoded();
        return symmetricAlgorithm;
    }

    public void setSymmetricAlgorithm(byte algorithm)
    {
        symmetricAlgorithm = algorithm;
        setModified();
    }

    /** Sets sessionKey to the key the passphrase gives. */
    public void deriveSessionKey(String passphrase, ByteBuffer sessionKey)
    {
        ensureDecoded();
        if (s2k == null)
        {
            s2k = new StringToKey();
            ByteBuffer salt = new ByteBuffer();
            PgpUtil.randomBytes(salt, 8);
            s2k.salt = salt.getBytes();
            s2k.hashAlgorithm = 8;
            setModified();
        }
        byte[] key = s2k.deriveKey(passphrase, CfbCipher.keyBytes(symmetricAlgorithm));
        if (encryptedKey.length() > 0)
        {
            CfbCipher cfb = new CfbCipher(symmetricAlgorithm, key, key.length, false);
            byte[] plain = cfb.process(encryptedKey.getBytes(), encryptedKey.length());
            symmetricAlgorithm = plain[0];
            key = Arrays.copyOfRange(plain, 1, plain.length);
        }
        sessionKey.set(key, key.length);
    }

    @Override
    protected void decodeBody()
    {
        if (readInt(1) != 4)
        {
            throw new PgpException(105, "Unexpected data.");
        }
        symmetricAlgorithm = (byte)readInt(1);
        s2k = new StringToKey();
        s2k.read(this);
        encryptedKey.clear();
        readBytes(encryptedKey, getBody().length - readPosition);
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        writeInt(out, 4, 1);
        writeInt(out, symmetricAlgorithm, 1);
        s2k.write(out);
        out.append(encryptedKey.getData(), encryptedKey.length());
    }
}
