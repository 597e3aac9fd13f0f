package SolbeRix;

import java.nio.charset.StandardCharsets;

/**
 * Literal data packet (tag 11): format octet ('b' binary, 't' text), file name, 4-byte date and
 * the content. getData/setData are the content; getBody/setBody the whole body. Read from a
 * stream, the content comes from the source; what read() takes is kept, so rewind() replays it.
 */
class LiteralDataPacket extends EncryptedDataWriter
{
    private int format = 'b';
    private String fileName = "";
    private long date;
    private ByteBuffer content = new ByteBuffer();
    private int position;
    private byte[] kept;
    private boolean headerSent;

    public LiteralDataPacket()
    {
        setPacketTag(11);
        date = PgpUtil.currentTime();
    }

    public String getFileName()
    {
        ensureDecoded();
        return fileName;
    }

    public void setFileName(String name)
    {
        fileName = name == null ? "" : name;
        setModified();
    }

    public void setFormat(int format)
    {
        this.format = format;
        setModified();
    }

    @Override
    public int getPrefixLength()
    {
        return 2;
    }

    /** The header bytes after the prefix: the name's length (prefix[1]) and the date. */
    public int extraHeaderLength(byte[] prefix)
    {
        return (prefix[1] & 0xFF) + 4;
    }

    @Override
    public byte[] getData()
    {
        return content.getData();
    }

    @Override
    public int getDataLength()
    {
        return content.length();
    }

    @Override
    public void setData(byte[] data, int length)
    {
        content.set(data, length);
        position = 0;
        kept = null;
        setModified();
    }

    @Override
    protected void decodeBody()
    {
        format = readInt(1);
        ByteBuffer name = new ByteBuffer();
        readBytes(name, readInt(1));
        fileName = name.getString();
        date = readLong();
        content.clear();
        readBytes(content, getBody().length - readPosition);
        position = 0;
        kept = null;
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        writeHeader(out);
        out.append(content.getData(), content.length());
    }

    private void writeHeader(ByteBuffer out)
    {
        byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(name.length, 255);
        writeInt(out, format, 1);
        writeInt(out, n, 1);
        out.append(name, n);
        writeLong(out, date);
    }

    // ---- reading ----------------------------------------------------------------------

    public int read(byte[] buf, int n)
    {
        return next(buf, n, true);
    }

    /** The content, as read(); -1 at the end. What this reads from the source is not kept. */
    public int readData(byte[] buf, int n)
    {
        return next(buf, n, false);
    }

    private int next(byte[] buf, int n, boolean keep)
    {
        if (position < content.length())
        {
            if (kept == null || kept.length != content.length())
            {
                kept = content.getData();
            }
            int k = Math.min(n, kept.length - position);
            System.arraycopy(kept, position, buf, 0, k);
            position += k;
            return k;
        }
        if (!hasSource())
        {
            return -1;
        }
        int got = readBody(buf, 0, n);
        if (got > 0 && keep)
        {
            content.append(buf, got);
            position += got;
        }
        return got;
    }

    /** Starts reading the content again from its beginning. */
    public void rewind()
    {
        position = 0;
        kept = null;
    }

    // ---- writing ----------------------------------------------------------------------

    public void writeBytes(byte[] data, int n)
    {
        sendHeader();
        emit(data, n);
    }

    public void finish(boolean propagate)
    {
        sendHeader();
        finishBody(propagate);
        headerSent = false;
    }

    private void sendHeader()
    {
        if (!headerSent)
        {
            ByteBuffer out = new ByteBuffer();
            writeHeader(out);
            emit(out.getBytes(), out.length());
            headerSent = true;
        }
    }
}
