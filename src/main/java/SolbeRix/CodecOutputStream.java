package SolbeRix;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The raw encoder: passes the bytes through. Subclasses return their encoder from open(),
 * which runs on the first write, flush or close, after the level and sync are set.
 **/
class CodecOutputStream extends FilterOutputStream
{
    protected boolean sync = false;
    protected int level = -1;
    private OutputStream encoder = null;

    public CodecOutputStream(OutputStream out)
    {
        super(out);
    }

    public void setSync(boolean sync)
    {
        this.sync = sync;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    protected OutputStream open() throws IOException
    {
        return out;
    }

    private OutputStream encoder() throws IOException
    {
        if (encoder == null)
        {
            encoder = open();
        }
        return encoder;
    }

    @Override
    public void write(int b) throws IOException
    {
        encoder().write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        encoder().write(b, off, len);
    }

    @Override
    public void flush() throws IOException
    {
        encoder().flush();
    }

    /** Finishes the encoded stream, even with no data, and closes it. */
    @Override
    public void close() throws IOException
    {
        encoder().close();
    }
}
