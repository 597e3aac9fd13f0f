package SolbeRix;

/**
 * The ASN.1 element: reads its own tag and length, then runs the content hook chain
 * (decodeContent, parseContent, parseBody, decodeContents, decodeChunk); encodes through the
 * chain encode(DerParser), writeBody(DerParser), encode(DerWriter2), encodeContents(DerWriter2),
 * writeBody(DerWriter), writeTo(DerWriter). The generic element keeps its raw content. A tag of
 * -1 accepts any tag. AsnElement, DerElement, Asn1Value, Asn1Structure, AsnPrimitive and
 * BerEncodable are other names of it.
 */
class Asn1Object
{
    int tag = -1;
    /** Raw content of a generic element (for an indefinite one, the nested elements). */
    byte[] content;

    int headerTag;
    /** Length read by the last readHeader; -1 for the indefinite form. */
    int contentLength;
    /** This element's own content length; -1 when indefinite. */
    int valueLength;
    /** Size of this element's own tag and length. */
    int headerSize;

    boolean indefiniteLength;
    boolean chunked;
    boolean headerRead;
    boolean complete;
    boolean decoded;
    boolean valid;

    private boolean present = true;
    private boolean started;
    private int contentStart;
    private int begin;
    private int readTag;

    public void setTag(int tag)
    {
        this.tag = tag;
    }

    public boolean isPresent()
    {
        return present;
    }

    public void setPresent(boolean present)
    {
        this.present = present;
    }

    /** Clears what a decode keeps, before a new element; decode clears the done flags itself. */
    protected void reset()
    {
        content = null;
    }

    static int peekTag(byte[] buf, int pos)
    {
        return pos < buf.length ? buf[pos] & 0xFF : -1;
    }

    int byteAt(byte[] buf, int pos)
    {
        return buf[pos] & 0xFF;
    }

    /** Decodes a whole buffer. */
    public int decode(byte[] buf)
    {
        return decode(buf, 0);
    }

    public int parse(byte[] buf, int off)
    {
        return decode(buf, off);
    }

    /**
     * Decodes from off. Returns the position reached; complete tells whether the element ended.
     * An unfinished element may be called again with the rest of the input from the position
     * returned; a complete one called again there returns off. Called at the offset where it
     * began, an element starts anew.
     */
    public int decode(byte[] buf, int off)
    {
        int pos = off;
        if (started && off != begin && complete)
        {
            return off;
        }
        if (!started || off == begin)
        {
            reset();
            complete = decoded = valid = started = false;
            headerRead = false;
            int p = readHeader(buf, off);
            if (!headerRead || complete)
            {
                complete = false;
                return off;
            }
            if (tag >= 0 && headerTag != tag && headerTag != (tag | 0x20))
            {
                throw new Asn1Exception(0, "Error decoding: expected tag " + tag + " but found " + headerTag + ".");
            }
            readTag = headerTag;
            headerSize = p - off;
            valueLength = contentLength;
            indefiniteLength = contentLength < 0;
            contentStart = p;
            started = true;
            begin = off;
            pos = p;
        }
        int end = decodeContent(buf, pos);
        if (complete || (!indefiniteLength && end == contentStart + valueLength))
        {
            markDone();
        }
        return end;
    }

    private void markDone()
    {
        complete = true;
        decoded = true;
        valid = true;
    }

    /**
     * Reads one tag and length at pos and returns the position after them. At 00 00 it sets
     * complete and returns pos; on an incomplete header headerRead stays false and pos comes back.
     */
    protected int readHeader(byte[] buf, int pos)
    {
        if (pos + 2 > buf.length)
        {
            return pos;
        }
        if (buf[pos] == 0 && buf[pos + 1] == 0)
        {
            complete = true;
            return pos;
        }
        int t = buf[pos] & 0xFF;
        int first = buf[pos + 1] & 0xFF;
        int p = pos + 2;
        int len;
        if (first == 0x80)
        {
            len = -1;
        }
        else if (first < 0x80)
        {
            len = first;
        }
        else
        {
            int n = first & 0x7F;
            if (n > 4)
            {
                throw new Asn1Exception(0, "Error decoding: length too long.");
            }
            if (p + n > buf.length)
            {
                return pos;
            }
            len = 0;
            for (int i = 0; i < n; i++)
            {
                len = (len << 8) | (buf[p++] & 0xFF);
            }
            if (len < 0)
            {
                throw new Asn1Exception(0, "Error decoding: bad length.");
            }
        }
        headerTag = t;
        contentLength = len;
        chunked = len < 0;
        headerRead = true;
        return p;
    }

    protected int decodeContent(byte[] buf, int pos)
    {
        return parseContent(buf, pos);
    }

    protected int parseContent(byte[] buf, int pos)
    {
        return parseBody(buf, pos);
    }

    protected int parseBody(byte[] buf, int pos)
    {
        return decodeContents(buf, pos);
    }

    protected int decodeContents(byte[] buf, int pos)
    {
        return decodeChunk(buf, pos);
    }

    /**
     * Generic content: a definite content is kept once all of it is present; an indefinite one is
     * walked element by element up to 00 00.
     */
    protected int decodeChunk(byte[] buf, int pos)
    {
        if (!indefiniteLength)
        {
            if (pos + valueLength > buf.length)
            {
                return pos;
            }
            content = ByteUtils.copyOfRange(buf, pos, valueLength);
            return pos + valueLength;
        }
        int p = pos;
        while (true)
        {
            if (p + 2 > buf.length)
            {
                return pos;
            }
            if (buf[p] == 0 && buf[p + 1] == 0)
            {
                content = ByteUtils.copyOfRange(buf, pos, p - pos);
                return finishDecode(buf, p);
            }
            Asn1Object child = new Asn1Object();
            int q = child.decode(buf, p);
            if (!child.complete)
            {
                return pos;
            }
            p = q;
        }
    }

    /** Ends the element at pos, past 00 00 when it is indefinite, and returns the end. */
    protected int finishDecode(byte[] buf, int pos)
    {
        if (indefiniteLength)
        {
            if (pos + 2 > buf.length || buf[pos] != 0 || buf[pos + 1] != 0)
            {
                return pos;
            }
            pos += 2;
        }
        markDone();
        return pos;
    }

    protected int finishParse(byte[] buf, int pos)
    {
        return finishDecode(buf, pos);
    }

    protected int decodeTail(byte[] buf, int pos)
    {
        return finishDecode(buf, pos);
    }

    protected int decodeEnd(byte[] buf, int pos)
    {
        return finishDecode(buf, pos);
    }

    public void encode(DerParser out)
    {
        writeBody(out);
    }

    public void writeBody(DerParser out)
    {
        encode((DerWriter2) out);
    }

    public void encode(DerWriter2 out)
    {
        encodeContents(out);
    }

    public void encodeContents(DerWriter2 out)
    {
        writeBody((DerWriter) out);
    }

    public void writeBody(DerWriter out)
    {
        writeTo(out);
    }

    /** Writes tag, length and the raw content; an indefinite element is written as it was read. */
    public void writeTo(DerWriter out)
    {
        DerWriter w = new DerWriter();
        w.write(content == null ? ByteConstants.EMPTY : content);
        w.setDefiniteLength(!indefiniteLength);
        w.wrap(tag >= 0 ? tag : readTag);
        out.write(w.toByteArray());
    }
}
