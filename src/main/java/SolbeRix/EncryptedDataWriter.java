package SolbeRix;

/**
 * Base of the streamed packets (compressed 8, encrypted 9 and 18, literal 11). Reading: the
 * decoder reads the header and prefix and hands over the source; the rest of the body is read
 * from it here, following partial-length chunk headers. A negative body length reads to the end
 * of the source. Writing: the packet writes its body into a sink, with a header written lazily,
 * in partial chunks of 2^k bytes and a definite last chunk.
 */
abstract class EncryptedDataWriter extends Packet implements PacketSource, PacketWriter
{
    private static final int CHUNK = 8192;

    private PacketSource source;
    private boolean partial;
    private int remaining;
    private boolean ended;

    private PacketWriter sink;
    private ByteBuffer pending = new ByteBuffer();
    private boolean headerWritten;

    @Override
    public boolean isStreamed()
    {
        return true;
    }

    /** The number of body bytes before the data (the decoder reads them). */
    public abstract int getPrefixLength();

    public void setSource(PacketSource source)
    {
        this.source = source;
        ended = false;
    }

    protected boolean hasSource()
    {
        return source != null;
    }

    public void setPartial(boolean partial)
    {
        this.partial = partial;
    }

    public void setBodyLength(int length)
    {
        remaining = length;
    }

    /** Reads up to n raw body bytes after the prefix; -1 at the end of the packet. */
    protected int readBody(byte[] buf, int off, int n)
    {
        while (!ended)
        {
            if (remaining == 0)
            {
                if (!partial)
                {
                    ended = true;
                    break;
                }
                nextChunkHeader();
                continue;
            }
            int want = remaining < 0 ? n : Math.min(n, remaining);
            byte[] tmp = off == 0 ? buf : new byte[want];
            int got = source.read(tmp, want);
            if (got <= 0)
            {
                if (remaining < 0)
                {
                    ended = true;
                    break;
                }
                throw new PgpException(105, PgpUtil.errorMessage(105));
            }
            if (tmp != buf)
            {
                System.arraycopy(tmp, 0, buf, off, got);
            }
            if (remaining > 0)
            {
                remaining -= got;
            }
            return got;
        }
        return -1;
    }

    private void nextChunkHeader()
    {
        byte[] hb = new byte[5];
        int ch = source.readByte();
        if (ch < 0)
        {
            throw new PgpException(105, PgpUtil.errorMessage(105));
        }
        hb[0] = (byte)ch;
        int lb = Packet.readLength(hb, true, true);
        for (int i = 0; i < lb; i++)
        {
            ch = source.readByte();
            if (ch < 0)
            {
                throw new PgpException(105, PgpUtil.errorMessage(105));
            }
            hb[i + 1] = (byte)ch;
        }
        partial = Packet.isPartialLength(hb[0]);
        remaining = Packet.readLength(hb, true, false);
    }

    public int readByte()
    {
        byte[] one = new byte[1];
        return read(one, 1) > 0 ? one[0] & 0xFF : -1;
    }

    // ---- writing ------------------------------------------------------------------------

    public void setSink(PacketWriter sink)
    {
        this.sink = sink;
    }

    /** Passes body bytes on to the sink in chunks. */
    protected void emit(byte[] data, int n)
    {
        pending.append(data, n);
        while (pending.length() > CHUNK)
        {
            ByteBuffer out = new ByteBuffer();
            writeHeader(out);
            Packet.writeLength(out, CHUNK, true);
            byte[] all = pending.getBytes();
            out.append(all, CHUNK);
            pending.set(java.util.Arrays.copyOfRange(all, CHUNK, all.length), all.length - CHUNK);
            sink.writeBytes(out.getBytes(), out.length());
        }
    }

    private void writeHeader(ByteBuffer out)
    {
        if (!headerWritten)
        {
            out.appendByte((byte)(0xC0 | getTag()));
            headerWritten = true;
        }
    }

    /** Writes the last chunk; with propagate the sink is finished too. */
    protected void finishBody(boolean propagate)
    {
        ByteBuffer out = new ByteBuffer();
        writeHeader(out);
        Packet.writeLength(out, pending.length(), false);
        out.append(pending.getBytes(), pending.length());
        pending.clear();
        sink.writeBytes(out.getBytes(), out.length());
        headerWritten = false;
        if (propagate)
        {
            sink.finish(true);
        }
    }
}
