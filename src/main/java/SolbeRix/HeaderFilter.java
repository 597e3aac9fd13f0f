package SolbeRix;

import java.io.ByteArrayOutputStream;

/**
 * Removes a stream header that may arrive split across chunks. This base has no header and is
 * complete at once; subclasses give the header length in headerLength.
 **/
class HeaderFilter
{
    private boolean complete;
    private ByteArrayOutputStream seen = new ByteArrayOutputStream();

    public HeaderFilter()
    {
        this(true);
    }

    protected HeaderFilter(boolean complete)
    {
        this.complete = complete;
    }

    public boolean isComplete()
    {
        return complete;
    }

    /**
     * Takes the next len bytes of the stream and returns the index in data where the bytes after
     * the header start (off + len while the header is not complete).
     */
    public int consume(byte[] data, int off, int len)
    {
        if (complete)
        {
            return off;
        }
        int before = seen.size();
        seen.write(data, off, len);
        int headerLength = headerLength(seen.toByteArray(), seen.size());
        if (headerLength < 0)
        {
            return off + len;
        }
        complete = true;
        seen = null;
        return off + headerLength - before;
    }

    /**
     * The header's length, or -1 when the n bytes seen so far do not hold all of it.
     */
    protected int headerLength(byte[] header, int n)
    {
        return 0;
    }
}
