/*
 * Holds a key and IV, and checks the key and tag sizes against legal ranges; subclasses supply the
 * regeneration and the encrypting and decrypting transforms.
 */
package SolbeRix;

/** A symmetric cipher: legal sizes in bits, its key and IV, and transforms made from them. */
public abstract class SymmetricCipher
{
    protected KeySizes[] legalBlockSizes;
    protected KeySizes[] legalKeySizes;
    protected KeySizes[] legalTagSizes;
    protected int keySize;
    protected int blockSize;
    protected int feedbackSize;

    private byte[] key;
    private byte[] iv;
    private int tagSize;

    public void setKey(byte[] key) throws CryptoException
    {
        // Key length is checked in bits, so a 16-byte key is tested as 128; null is rejected.
        if (key == null || !KeySizes.allows(legalKeySizes, key.length * 8))
        {
            throw new CryptoException(0, "Invalid key size.");
        }
        // A copy is stored, so later changes to the caller's array don't alter the key.
        this.key = key.clone();
        keySize = key.length * 8;
    }

    public void setIv(byte[] iv)
    {
        // A null IV is accepted and stored as null.
        this.iv = iv == null ? null : iv.clone();
    }

    /** The tag size in bits. */
    public void setTagSize(int bits) throws CryptoException
    {
        if (!KeySizes.allows(legalTagSizes, bits))
        {
            throw new CryptoException(0, "Invalid tag size.");
        }
        // The tag size is stored in bits, and getTagSize returns bytes, so 128 reads back as 16.
        tagSize = bits;
    }

    /** The tag size in bytes. */
    public int getTagSize()
    {
        return tagSize / 8;
    }

    public abstract void regenerateKey() throws CryptoException;

    public abstract void regenerateIv() throws CryptoException;

    public abstract ByteProvider newEncryptor(byte[] key, byte[] iv, byte[] aad) throws CryptoException;

    public abstract ByteProvider newDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws CryptoException;
}
