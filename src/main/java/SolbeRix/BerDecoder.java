package SolbeRix;

/**
 * An [n] EXPLICIT wrapper around one inner element. The inner element is the one given to the
 * first decodeWith call; later calls go on decoding it.
 */
class BerDecoder extends Asn1Object
{
    private boolean hasContent = true;
    private Asn1Object inner;

    public BerDecoder(int tag)
    {
        this.tag = tag;
    }

    public boolean hasContent()
    {
        return hasContent;
    }

    public void setHasContent(boolean hasContent)
    {
        this.hasContent = hasContent;
    }

    /** Reads the wrapper header, the inner element and the wrapper's end; returns the position. */
    public int decodeWith(byte[] buf, int pos, Asn1Object element)
    {
        if (inner == null)
        {
            inner = element;
        }
        return decode(buf, pos);
    }

    @Override
    protected int decodeContent(byte[] buf, int pos)
    {
        int end = inner.decode(buf, pos);
        if (!inner.complete)
        {
            return end;
        }
        return finishDecode(buf, end);
    }

    @Override
    public void writeTo(DerWriter out)
    {
        DerParser w = new DerParser();
        inner.encode(w);
        w.wrap(tag);
        out.write(w.toByteArray());
    }
}
