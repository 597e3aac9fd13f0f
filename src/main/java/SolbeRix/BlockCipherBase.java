/*
 * Ties BlockCipherCore to a subclass's transform(), which works on the inherited block array, and
 * takes the direction from the stored operation code: 3 and 4 decrypt, while 1, 2 and any other
 * code encrypt.
 */
package SolbeRix;

/** A block cipher whose transform() decrypts for operation codes 3 and 4. */
abstract class BlockCipherBase extends BlockCipherCore
{
    protected boolean keySet;
    protected boolean ivSet;
    protected int mode;

    BlockCipherBase(byte[] iv, int blockBytes, int feedbackBytes, int mode, int padding, int unused)
    {
        super(iv, blockBytes, feedbackBytes, mode, padding, unused);
        this.mode = mode;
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
        return mode == OP_ECB_REVERSE || mode == OP_CBC_REVERSE;
    }
}
