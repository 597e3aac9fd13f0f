package SolbeRix;

import java.io.ByteArrayOutputStream;

/**
 * Runs a block function over data in ECB or CBC. The subclass transforms block in place in
 * processBlock and tells the direction in decrypting(). Arguments after the sizes: the operation
 * code (2 and 4 chain in CBC, the others run ECB; which codes decrypt is the subclass's choice),
 * the padding (PADDING_PKCS7, anything else none) and one the core keeps unused.
 */
abstract class BlockCipherCore implements ByteProvider
{
    static final int OP_ECB = 1;
    static final int OP_CBC = 2;
    static final int OP_ECB_REVERSE = 3;
    static final int OP_CBC_REVERSE = 4;
    static final int PADDING_PKCS7 = 1;

    protected byte[] block;
    private final byte[] iv;
    private final int blockBytes;
    private final boolean cbc;
    private final boolean padded;
    private byte[] chain;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    BlockCipherCore(byte[] iv, int blockBytes, int feedbackBytes, int op, int padding, int unused)
    {
        this.iv = iv == null ? new byte[blockBytes] : iv.clone();
        this.blockBytes = blockBytes;
        this.cbc = op == OP_CBC || op == OP_CBC_REVERSE;
        this.padded = padding == PADDING_PKCS7;
        this.block = new byte[blockBytes];
        this.chain = this.iv.clone();
    }

    protected abstract void processBlock() throws Exception;

    /** True when the block function runs backwards (decryption). */
    protected abstract boolean decrypting();

    @Override
    public void init()
    {
        chain = iv.clone();
        pending.reset();
    }

    @Override
    public int update(byte[] in, int off, int n, byte[] out, int outOff) throws Exception
    {
        byte[] done = run(in, off, n, false);
        System.arraycopy(done, 0, out, outOff, done.length);
        return done.length;
    }

    @Override
    public byte[] doFinal(byte[] in, int off, int n) throws Exception
    {
        byte[] done = run(in, off, n, true);
        init();
        return done;
    }

    /** All whole blocks; a decryptor with padding keeps the last block until the end. */
    private byte[] run(byte[] in, int off, int n, boolean last) throws Exception
    {
        pending.write(in, off, n);
        if (last && padded && !decrypting())
        {
            int pad = blockBytes - pending.size() % blockBytes;
            for (int i = 0; i < pad; i++)
            {
                pending.write(pad);
            }
        }
        byte[] data = pending.toByteArray();
        int whole = data.length - data.length % blockBytes;
        if (!last && padded && decrypting() && whole > 0 && whole == data.length)
        {
            whole -= blockBytes;
        }
        if (last && whole != data.length)
        {
            throw new CryptoException(0, "Data is not a whole number of blocks.");
        }
        byte[] out = new byte[whole];
        for (int p = 0; p < whole; p += blockBytes)
        {
            System.arraycopy(data, p, block, 0, blockBytes);
            if (cbc && !decrypting())
            {
                xor(block, chain);
            }
            processBlock();
            if (cbc && decrypting())
            {
                xor(block, chain);
                chain = ByteUtils.copyOfRange(data, p, blockBytes);
            }
            else if (cbc)
            {
                chain = block.clone();
            }
            System.arraycopy(block, 0, out, p, blockBytes);
        }
        pending.reset();
        pending.write(data, whole, data.length - whole);
        if (last && padded && decrypting())
        {
            int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xFF;
            if (pad < 1 || pad > blockBytes)
            {
                throw new CryptoException(0, "Bad padding.");
            }
            out = ByteUtils.copyOfRange(out, 0, out.length - pad);
        }
        return out;
    }

    private static void xor(byte[] a, byte[] b)
    {
        for (int i = 0; i < a.length; i++)
        {
            a[i] ^= b[i];
        }
    }
}
