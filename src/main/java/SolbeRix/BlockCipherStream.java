package SolbeRix;

/** A block cipher with only the forward function: it always encrypts. */
abstract class BlockCipherStream extends BlockCipherBase
{
    protected boolean hasKey;
    protected boolean initialized;

    BlockCipherStream(byte[] iv, int blockBytes, int feedbackBytes, int op, int padding, int unused)
    {
        super(iv, blockBytes, feedbackBytes, op, padding, unused);
    }

    @Override
    protected boolean decrypting()
    {
        return false;
    }
}
