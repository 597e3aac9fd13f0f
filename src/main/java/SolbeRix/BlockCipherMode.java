/*
 * Sets BlockCipherCore's direction from the stored operation code; the subclass supplies
 * processBlock.
 */
package SolbeRix;

/** A block cipher whose processBlock() encrypts for operation codes 3 and 4 only. */
abstract class BlockCipherMode extends BlockCipherCore
{
    protected boolean keyInitialized;
    protected boolean ivInitialized;
    protected int operation;

    BlockCipherMode(byte[] iv, int blockBytes, int feedbackBytes, int operation, int padding, int unused)
    {
        super(iv, blockBytes, feedbackBytes, operation, padding, unused);
        this.operation = operation;
    }

    @Override
    protected boolean decrypting()
    {
        // Codes 3 and 4 give false; every other code, 1 and 2 included, runs the decrypting path.
        return operation != OP_ECB_REVERSE && operation != OP_CBC_REVERSE;
    }
}
