/*
 * Adapts a MessageDigest to HashAlgorithm: the constructor looks the name up in the installed
 * providers, then in a new Bouncy Castle provider, and sets hashSizeBits from the digest's length;
 * update, reset and finishing pass straight through to it.
 */
package SolbeRix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A Digest over a java.security.MessageDigest (or Bouncy Castle's, for names the JDK lacks). */
class JdkDigest extends HashAlgorithm
{
    private MessageDigest md;

    JdkDigest(String name) throws HashException
    {
        try
        {
            md = MessageDigest.getInstance(name);
        }
        catch (NoSuchAlgorithmException e)
        {
            try
            {
                md = MessageDigest.getInstance(name, new org.bouncycastle.jce.provider.BouncyCastleProvider());
            }
            catch (NoSuchAlgorithmException e2)
            {
                throw new HashException(0, "Unsupported hash algorithm: " + name, e2);
            }
        }
        // The digest length is in bytes, so a 32-byte digest gives 256 bits.
        hashSizeBits = md.getDigestLength() * 8;
    }

    @Override
    public void reset()
    {
        md.reset();
    }

    @Override
    protected void engineUpdate(byte[] data, int off, int n)
    {
        md.update(data, off, n);
    }

    @Override
    protected byte[] digestBytes()
    {
        return md.digest();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        JdkDigest copy = (JdkDigest) super.clone();
        // The MessageDigest is cloned as well, so the copy and the original hash independently;
        // without this the two objects would share one digest state.
        copy.md = (MessageDigest) md.clone();
        return copy;
    }
}
