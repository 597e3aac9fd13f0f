package SolbeRix;

import java.util.Arrays;

/**
 * One DER element, decoded resumably: read parses the tag and length and, once the whole
 * element is present, calls the content hook decode. The default hook keeps the whole element,
 * which encode writes back. A tag below 0 accepts any tag.
 **/
class BaseCodec
{
    int tag = -1;
    boolean decoded = false;
    private byte[] element = null;
    private int start;
    private int end;

    /**
     * Returns the position after the element, or offset with decoded false while the header or
     * the content is incomplete.
     */
    public int read(byte[] data, int offset)
    {
        decoded = false;
        Asn1Object header = new Asn1Object();
        int contentStart = header.readHeader(data, offset);
        if (!header.headerRead || header.contentLength > data.length - contentStart)
        {
            return offset;
        }
        if (header.contentLength < 0)
        {
            throw new CodecException("Indefinite length is not DER.");
        }
        if (tag >= 0 && header.headerTag != tag)
        {
            throw new CodecException("Tag " + header.headerTag + " found where " + tag + " is expected.");
        }
        start = offset;
        end = contentStart + header.contentLength;
        return decode(data, contentStart);
    }

    protected int decode(byte[] data, int contentStart)
    {
        element = Arrays.copyOfRange(data, start, end);
        return finishDecode(data, end);
    }

    protected int finishDecode(byte[] data, int pos)
    {
        decoded = true;
        return pos;
    }

    public void encode(CodecBuffer out) throws CodecException
    {
        if (element != null)
        {
            out.write(element);
        }
    }
}
