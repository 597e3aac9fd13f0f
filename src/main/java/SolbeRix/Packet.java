/*
 * Holds one OpenPGP packet or signature subpacket as a tag plus a body kept in two forms: raw
 * bytes, and the fields a subclass decodes from them. setBody copies the bytes and runs decodeBody
 * with the decoding flag set, so the read helpers work on those bytes and setModified is ignored.
 * After a field changes, setModified makes the next getBody call encodeBody into fresh bytes.
 * Static helpers write integers, MPIs and packet lengths for the encoders.
 */
package SolbeRix;

import java.util.Arrays;
import java.util.Vector;

/**
 * Base of the OpenPGP packets and of the signature subpackets: a tag and one body. A body set
 * from outside is decoded at once (an error is kept and rethrown by ensureDecoded) and given
 * back unchanged; after setModified() the body is encoded again from the fields.
 */
class Packet
{
    protected static final byte[] emptyBytes = new byte[0];

    private int tag;
    private boolean newFormat = true;
    private boolean critical;
    private byte[] body;
    private boolean modified;
    /**
     * True only while setBody runs decodeBody; getBody then returns the raw bytes instead of
     * encoding, and setModified does nothing.
     */
    private boolean decoding;
    private RuntimeException decodeError;

    /** Position of the readers in the body while decodeBody runs. */
    protected int readPosition;

    /** Text built by toString(). */
    protected ByteBuffer description = new ByteBuffer();

    public int getTag()
    {
        return tag;
    }

    public void setTag(int tag)
    {
        this.tag = tag;
    }

    public void setPacketTag(int tag)
    {
        setTag(tag);
    }

    public boolean isNewFormat()
    {
        return newFormat;
    }

    public void setNewFormat(boolean newFormat)
    {
        this.newFormat = newFormat;
    }

    public boolean isStreamed()
    {
        return false;
    }

    public void setTypeAndCritical(int type, boolean critical)
    {
        this.tag = type;
        this.critical = critical;
    }

    public boolean isCritical()
    {
        return critical;
    }

    public boolean isValid()
    {
        return true;
    }

    // ---- body --------------------------------------------------------------------------

    public byte[] getBody()
    {
        // During decoding the read helpers need the bytes being decoded, not bytes encoded from
        // fields that are still being filled.
        if (decoding)
        {
            return body;
        }
        // Encodes lazily: a packet built from fields has no body until first asked, and a changed
        // one is rebuilt once, then cached until the next setModified.
        if (body == null || modified)
        {
            ByteBuffer out = new ByteBuffer();
            encodeBody(out);
            body = out.getBytes();
            modified = false;
        }
        return body;
    }

    public int getBodyLength()
    {
        return getBody().length;
    }

    public void setBody(byte[] data, int length)
    {
        // Copies at most length bytes, clamped to 0..data.length: data of 10 bytes with length 20
        // keeps 10, and a negative length keeps none.
        body = (data == null) ? emptyBytes : Arrays.copyOf(data, Math.max(0, Math.min(length, data.length)));
        modified = false;
        decodeError = null;
        decoding = true;
        readPosition = 0;
        try
        {
            decodeBody();
        }
        catch (RuntimeException e)
        {
            decodeError = e;
        }
        finally
        {
            decoding = false;
            // Clearing modified again means a freshly decoded packet hands back exactly the given
            // bytes from getBody.
            modified = false;
        }
    }

    /** The body; a packet never given one nor changed has none. */
    public byte[] getData()
    {
        return (body == null && !modified) ? emptyBytes : getBody();
    }

    public int getDataLength()
    {
        return (body == null && !modified) ? 0 : getBodyLength();
    }

    public void setData(byte[] data, int length)
    {
        setBody(data, length);
    }

    protected void encodeBody(ByteBuffer out)
    {
        if (body != null)
        {
            out.append(body, body.length);
        }
    }

    protected void decodeBody()
    {
    }

    protected void ensureDecoded()
    {
        if (decodeError != null)
        {
            throw decodeError;
        }
    }

    protected void setModified()
    {
        // Ignored during decoding, so a field set while reading the body does not trigger
        // re-encoding.
        if (!decoding)
        {
            modified = true;
        }
    }

    // ---- readers -----------------------------------------------------------------------

    public int getReadPosition()
    {
        return readPosition;
    }

    public boolean hasMoreData()
    {
        return readPosition < getBody().length;
    }

    public void checkAvailable(int n)
    {
        // Rejects negative counts and reads past the end; a body of 5 bytes at position 3 allows n
        // up to 2.
        if (n < 0 || readPosition + n > getBody().length)
        {
            throw new PgpException(105, "Unexpected data.");
        }
    }

    public int readInt(int n)
    {
        checkAvailable(n);
        int value = PgpUtil.bytesToInt(getBody(), readPosition, n);
        readPosition += n;
        return value;
    }

    public long readLong()
    {
        // Masks the 4-byte value to unsigned: bytes FF FF FF FF, read as -1 by readInt, become
        // 4294967295.
        return readInt(4) & 0xFFFFFFFFL;
    }

    public void readBytes(ByteBuffer out, int n)
    {
        checkAvailable(n);
        out.append(Arrays.copyOfRange(getBody(), readPosition, readPosition + n), n);
        readPosition += n;
    }

    public void readKeyId(ByteBuffer out)
    {
        readBytes(out, 8);
    }

    public void readMpi(ByteBuffer out)
    {
        // The two-byte bit count sets the byte count, rounded up: 9 bits read 2 bytes, 8 bits read
        // 1, and 0 bits read none.
        int bits = readInt(2);
        readBytes(out, (bits + 7) / 8);
    }

    // ---- writers -----------------------------------------------------------------------

    public static void writeInt(ByteBuffer out, int value, int n)
    {
        PgpUtil.putInt(out, value, n);
    }

    public static void writeLong(ByteBuffer out, long value)
    {
        writeInt(out, (int)value, 4);
    }

    public static void writeBytes(ByteBuffer out, byte[] data, int n)
    {
        out.append(data, n);
    }

    /** Writes a multiprecision integer: the bit count, then the bytes without leading zeros. */
    public static void writeMpi(ByteBuffer out, byte[] data, int n)
    {
        int start = 0;
        while (start < n && data[start] == 0)
        {
            start++;
        }
        int bits = 0;
        if (start < n)
        {
            // For data 00 01 FF with n 3: start is 1, bits are (3-1-1)*8 + 1 = 9, written as 00 09
            // 01 FF; all-zero data writes 00 00 and no bytes.
            bits = (n - start - 1) * 8 + (32 - Integer.numberOfLeadingZeros(data[start] & 0xFF));
        }
        writeInt(out, bits, 2);
        out.append(Arrays.copyOfRange(data, start, n), n - start);
    }

    // ---- packet lengths ----------------------------------------------------------------

    /**
     * With countOnly, the number of length bytes after hb[0]; else the body length, -1 for the
     * old format's indeterminate length, the chunk size for a new-format partial length.
     */
    public static int readLength(byte[] hb, boolean newFormat, boolean countOnly)
    {
        // In the old format hb[0] is the header byte, whose low two bits pick 1, 2 or 4 length
        // bytes after it, or none for type 3; in the new format hb[0] is the first length byte.
        int b = hb[0] & 0xFF;
        if (!newFormat)
        {
            int type = b & 0x03;
            if (countOnly)
            {
                return type == 0 ? 1 : type == 1 ? 2 : type == 2 ? 4 : 0;
            }
            if (type == 3)
            {
                return -1;
            }
            return PgpUtil.bytesToInt(hb, 1, type == 0 ? 1 : type == 1 ? 2 : 4);
        }
        if (countOnly)
        {
            return (b >= 192 && b <= 223) ? 1 : (b == 255) ? 4 : 0;
        }
        if (b < 192)
        {
            return b;
        }
        if (b <= 223)
        {
            // Two-byte form: hb C5 10 gives (0xC5-192)<<8 + 0x10 + 192 = 1280 + 16 + 192 = 1488.
            return ((b - 192) << 8) + (hb[1] & 0xFF) + 192;
        }
        if (b == 255)
        {
            return PgpUtil.bytesToInt(hb, 1, 4);
        }
        // Bytes 224 to 254 are partial lengths of 2^(b & 31), so 0xE4 gives 16; countOnly reports
        // 0 extra bytes for them.
        return 1 << (b & 0x1F);
    }

    public static boolean isPartialLength(byte b)
    {
        int v = b & 0xFF;
        return v >= 224 && v <= 254;
    }

    /** Writes a new-format length; partial writes the one-byte partial length of a 2^k chunk. */
    public static void writeLength(ByteBuffer out, int length, boolean partial)
    {
        if (partial)
        {
            // Writes 224 plus the exponent of a power-of-two length: 16 gives 0xE4, which
            // readLength turns back into 16.
            out.appendByte((byte)(224 + Integer.numberOfTrailingZeros(length)));
        }
        else if (length < 192)
        {
            out.appendByte((byte)length);
        }
        else if (length < 8384)
        {
            out.appendByte((byte)(((length - 192) >> 8) + 192));
            out.appendByte((byte)(length - 192));
        }
        else
        {
            out.appendByte((byte)0xFF);
            writeInt(out, length, 4);
        }
    }

    // ---- descriptions ------------------------------------------------------------------

    public String getSummary()
    {
        return getClass().getSimpleName() + " (tag " + tag + ")";
    }

    @Override
    public String toString()
    {
        description.clear();
        description.appendString(getSummary());
        if (!isStreamed())
        {
            description.appendString(", length ");
            description.appendInt(getDataLength());
        }
        return description.asString();
    }

    public static void describePackets(ByteBuffer out, Vector packets, boolean details)
    {
        // A null vector gives no output; entries are separated by CR LF, with none before the
        // first.
        for (int i = 0; packets != null && i < packets.size(); i++)
        {
            Packet p = (Packet)packets.get(i);
            if (i > 0)
            {
                out.appendString("\r\n");
            }
            out.appendString(details ? p.toString() : p.getSummary());
        }
    }

    protected void dumpSubpackets(String title, Vector packets, ByteBuffer out)
    {
        for (int i = 0; packets != null && i < packets.size(); i++)
        {
            Packet p = (Packet)packets.get(i);
            // Each subpacket starts its own tab-indented line with its type and critical mark,
            // followed by its body in hex.
            out.appendString("\r\n\t" + title + ": type " + p.getTag() + (p.isCritical() ? " (critical)" : "") + ", ");
            PgpUtil.appendHex(p.getBody(), p.getBodyLength(), out);
        }
    }
}
