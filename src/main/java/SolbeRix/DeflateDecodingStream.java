package SolbeRix;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Inflates zlib data, or raw deflate data in raw mode. Input after the end of the deflate data
 * is left unread.
 **/
class DeflateDecodingStream extends CodecInputStream
{
    private boolean raw;
    private Inflater inflater = null;
    private byte[] input = new byte[8192];
    private boolean filled = false;

    public DeflateDecodingStream(InputStream in, boolean raw) throws IOException
    {
        super(in);
        this.raw = raw;
    }

    public void setRawMode(boolean raw)
    {
        this.raw = raw;
    }

    /**
     * Non-zero while a read can give output: the source has bytes, the inflater holds input,
     * or the last read filled the caller's array.
     */
    @Override
    public int available() throws IOException
    {
        if (inflater == null)
        {
            return in.available() > 0 ? 1 : 0;
        }
        if (inflater.finished())
        {
            return 0;
        }
        return (filled || !inflater.needsInput() || in.available() > 0) ? 1 : 0;
    }

    @Override
    public int read() throws IOException
    {
        byte[] b = new byte[1];
        int n = read(b, 0, 1);
        return n > 0 ? b[0] & 0xFF : -1;
    }

    /**
     * Returns -1 after the end of the deflate data, and 0 when the input runs out with
     * allowPartial set (else EOFException).
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
        {
            return 0;
        }
        if (inflater == null)
        {
            // made here, since setRawMode follows the constructor
            inflater = new Inflater(raw);
        }
        for (;;)
        {
            if (inflater.finished())
            {
                return -1;
            }
            int n;
            try
            {
                n = inflater.inflate(b, off, len);
            }
            catch (DataFormatException ex)
            {
                throw new ZipException(ex.getMessage());
            }
            if (n > 0)
            {
                filled = n == len;
                return n;
            }
            if (inflater.needsDictionary())
            {
                throw new ZipException("A preset dictionary is needed.");
            }
            if (inflater.needsInput())
            {
                int count = in.read(input, 0, input.length);
                if (count <= 0)
                {
                    filled = false;
                    if (allowPartial)
                    {
                        return 0;
                    }
                    throw new EOFException("Unexpected end of deflate data.");
                }
                inflater.setInput(input, 0, count);
            }
        }
    }

    @Override
    public void close() throws IOException
    {
        if (inflater != null)
        {
            inflater.end();
        }
        super.close();
    }
}
