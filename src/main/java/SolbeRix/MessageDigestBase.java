/*
 * Digest base holding a byte buffer, empty at first and replaced by a clone on setBuffer.
 */
package SolbeRix;

abstract class MessageDigestBase
    extends Digest
{

    protected byte[] buffer;

    public MessageDigestBase()
    {
        buffer = new byte[0];
    }

    public void setBuffer(byte[] buff) 
        throws CryptoException
    {
        buffer = buff.clone();
    }
    
}
