package SolbeRix;

/**
 * An authenticated cipher transform: update passes data through transform; doFinal puts the last
 * data in buffer, runs processBlock and returns buffer. DecryptTransform and EncryptTransform are
 * its two kinds.
 */
abstract class AeadTransform implements StreamFilter
{
    protected byte[] buffer;
    protected boolean canReuse;
    protected boolean multiBlock;
    protected boolean authenticated;

    /** The engine gets the IV and sizes itself; the arguments are not kept. */
    AeadTransform(byte[] iv, int inputBlockSize, int outputBlockSize, int a4, int a5, int a6)
    {
    }

    protected abstract void processBlock() throws Exception;

    public abstract byte[] transform(byte[] input, int offset, int count) throws Exception;

    /** Nothing to do: the engine is set up when the transform is made. */
    @Override
    public void init()
    {
    }

    @Override
    public int update(byte[] in, int off, int n, byte[] out, int outOff) throws Exception
    {
        byte[] done = transform(in, off, n);
        System.arraycopy(done, 0, out, outOff, done.length);
        return done.length;
    }

    @Override
    public byte[] doFinal(byte[] in, int off, int n) throws Exception
    {
        buffer = ByteUtils.copyOfRange(in, off, n);
        processBlock();
        return buffer;
    }
}
