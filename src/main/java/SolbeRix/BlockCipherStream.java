package SolbeRix;

/** A block cipher with only the forward function: it always encrypts. */
abstract class BlockCipherStream extends BlockCipherCore
{
    protected boolean hasKey;
    protected boolean initialized;

    BlockCipherStream(byte[] iv, int blockBytes, int feedbackBytes, int op, int padding, int unused)
    {
        super(iv, blockBytes, feedbackBytes, op, padding, unused);
    }

    protected abstract void transform() throws Exception;

    @Override
    protected void processBlock() throws Exception
    {
        transform();
    }

    @Override
    protected boolean decrypting()
    {
        return false;
    }
}
