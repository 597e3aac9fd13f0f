package SolbeRix;

import java.math.BigInteger;

/** Reads DER/BER elements one after another from a buffer. */
class DerReader
{
    private final byte[] buf;
    private int pos;
    private int end;
    private int tag;

    public DerReader(byte[] buf)
    {
        this.buf = buf;
        this.end = buf.length;
    }

    private Asn1Object next()
    {
        if (pos >= end)
        {
            throw new Asn1Exception(0, "Error decoding: no more elements.");
        }
        Asn1Object element = new Asn1Object();
        int after = element.decode(buf, pos);
        if (!element.complete || after > end)
        {
            throw new Asn1Exception(0, "Error decoding: truncated element.");
        }
        tag = element.headerTag;
        return element;
    }

    /** Enters the SEQUENCE at the cursor; later reads stay inside it. */
    public void readSequence()
    {
        Asn1Object element = next();
        if (tag != 0x30)
        {
            throw new Asn1Exception(0, "Error decoding: SEQUENCE expected.");
        }
        pos += element.headerSize;
        end = pos + element.content.length;
    }

    /** The content of the next element; its tag is then in getTag(). */
    public byte[] readContent()
    {
        Asn1Object element = next();
        pos += element.headerSize + element.content.length + (element.indefiniteLength ? 2 : 0);
        return element.content;
    }

    public void skip()
    {
        readContent();
    }

    public int getTag()
    {
        return tag;
    }

    public boolean atEnd()
    {
        return pos >= end;
    }

    public int peekTag()
    {
        return Asn1Object.peekTag(buf, pos);
    }

    public int readInteger()
    {
        return new BigInteger(readContent()).intValueExact();
    }

    public String readOid()
    {
        return OidCodec.decode(readContent());
    }

    /** The bits of a BIT STRING, without its unused-bits byte. */
    public byte[] readBitString()
    {
        byte[] c = readContent();
        return ByteUtils.copyOfRange(c, 1, c.length - 1);
    }
}
