package SolbeRix;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-GCM by the JCE's AES/GCM/NoPadding; the tag is kept apart from the ciphertext. */
class AeadEngine
{
    private Cipher cipher;
    private byte[] tag;
    private int tagLen;
    private boolean encrypt;
    private boolean fileBased;

    /** tagLen is in bytes; ic, the initial counter, can only be 0 with the JCE. */
    public void init(byte[] key, byte[] iv, byte[] aad, byte[] tag, int tagLen, long ic, boolean encrypt)
            throws Exception
    {
        if (ic != 0)
        {
            throw new CryptoException(0, "Only an initial counter of 0 is supported.");
        }
        this.tag = tag == null ? null : tag.clone();
        this.tagLen = tagLen;
        this.encrypt = encrypt;
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(tagLen * 8, iv));
        if (aad != null)
        {
            cipher.updateAAD(aad);
        }
    }

    public void setFileBased(boolean fileBased)
    {
        this.fileBased = fileBased;
    }

    /** Starts again with another key, IV and additional data, in the same direction. */
    public void reset(byte[] key, byte[] iv, byte[] aad, int offset)
    {
        try
        {
            init(key, iv, aad, tag, tagLen, offset, encrypt);
        }
        catch (Exception e)
        {
            throw new CryptoException(0, e.getMessage(), e);
        }
    }

    public byte[] process(byte[] in, int off, int n)
    {
        byte[] out = cipher.update(in, off, n);
        return out == null ? ByteConstants.EMPTY : out;
    }

    /** The last ciphertext; the tag is then in getTag(). */
    public byte[] finishEncrypt(byte[] last) throws Exception
    {
        byte[] all = cipher.doFinal(last);
        tag = ByteUtils.copyOfRange(all, all.length - tagLen, tagLen);
        return ByteUtils.copyOfRange(all, 0, all.length - tagLen);
    }

    /** The last plaintext, once the expected tag has matched. */
    public byte[] finishDecrypt(byte[] last) throws Exception
    {
        try
        {
            byte[] input = new byte[last.length + tag.length];
            System.arraycopy(last, 0, input, 0, last.length);
            System.arraycopy(tag, 0, input, last.length, tag.length);
            return cipher.doFinal(input);
        }
        catch (AEADBadTagException e)
        {
            throw new CryptoException(0, "Authentication tag mismatch.", e);
        }
    }

    public byte[] getTag()
    {
        return tag == null ? null : tag.clone();
    }
}
