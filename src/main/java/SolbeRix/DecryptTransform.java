/*
 * An AeadTransform for decryption, keyed through initWith with a key, IV, associated data and an
 * offset.
 */
package SolbeRix;

/** The decrypting kind of AeadTransform. */
abstract class DecryptTransform extends AeadTransform
{
    DecryptTransform(byte[] iv, int inputBlockSize, int outputBlockSize, int a4, int a5, int a6)
    {
        super(iv, inputBlockSize, outputBlockSize, a4, a5, a6);
    }

    public abstract void initWith(byte[] key, byte[] iv, byte[] aad, int offset);
}
