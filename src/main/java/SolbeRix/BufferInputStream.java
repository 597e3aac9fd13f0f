package SolbeRix;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * A queue of bytes read as a stream: appends add at the end, reads take from the front and
 * give -1 while it is empty (nothing yet), compact drops what was read.
 **/
class BufferInputStream extends ByteArrayInputStream
{
    public BufferInputStream()
    {
        super(new byte[0]);
    }

    public void append(byte[] data)
    {
        appendRange(data, 0, data.length);
    }

    /** Appends data[from] up to, not including, data[to]. */
    public void appendRange(byte[] data, int from, int to)
    {
        if (count + to - from > buf.length)
        {
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + to - from));
        }
        System.arraycopy(data, from, buf, count, to - from);
        count += to - from;
    }

    public void compact()
    {
        System.arraycopy(buf, pos, buf, 0, count - pos);
        count -= pos;
        pos = 0;
        mark = 0;
    }
}
