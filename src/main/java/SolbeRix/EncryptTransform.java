/*
 * Adds to AeadTransform an abstract updateWith(key, iv, offset); the constructor passes all six
 * arguments straight through.
 */
package SolbeRix;

/** The encrypting kind of AeadTransform. */
abstract class EncryptTransform extends AeadTransform
{
    EncryptTransform(byte[] iv, int inputBlockSize, int outputBlockSize, int a4, int a5, int a6)
    {
        super(iv, inputBlockSize, outputBlockSize, a4, a5, a6);
    }

    public abstract void updateWith(byte[] key, byte[] iv, int offset);
}
