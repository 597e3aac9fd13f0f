package SolbeRix;

/**
 * Base of the message digests. Subclasses hash in engineUpdate and finish in digestBytes; process
 * and doFinal let a digest run as a StreamFilter that passes its input through.
 */
public abstract class Digest implements StreamFilter, Cloneable
{
    protected int hashSizeBits;

    protected byte[] hashValue;

    public Digest()
    {
    }

    public abstract void reset() throws HashException;

    protected abstract void engineUpdate(byte[] data, int off, int n);

    protected abstract byte[] digestBytes();

    public int getBitLength()
    {
        return hashSizeBits;
    }

    public void update(byte[] data, int off, int n)
    {
        engineUpdate(data, off, n);
    }

    /** Hashes n bytes and copies them to out when out is another place; returns n. */
    public int process(byte[] in, int off, int n, byte[] out, int outOff)
    {
        engineUpdate(in, off, n);
        if (out != null && (out != in || outOff != off))
        {
            System.arraycopy(in, off, out, outOff, n);
        }
        return n;
    }

    /** Hashes the last n bytes and finishes; the hash is then in getHash(). Returns the input. */
    public byte[] doFinal(byte[] in, int off, int n)
    {
        engineUpdate(in, off, n);
        hashValue = digestBytes();
        return ByteUtils.copyOfRange(in, off, n);
    }

    public byte[] getHash()
    {
        return hashValue == null ? null : hashValue.clone();
    }

    /** The hash of data; the digest is reset after. */
    public byte[] digest(byte[] data)
    {
        engineUpdate(data, 0, data.length);
        byte[] result = digestBytes().clone();
        hashValue = result;
        reset();
        return result;
    }

    @Override
    public void init()
    {
        reset();
    }

    @Override
    public int update(byte[] in, int off, int n, byte[] out, int outOff)
    {
        return process(in, off, n, out, outOff);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
