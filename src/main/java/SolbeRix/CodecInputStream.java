package SolbeRix;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The raw decoder: passes the bytes through. Subclasses decode.
 **/
class CodecInputStream extends FilterInputStream
{
    protected boolean sync = false;
    protected boolean streaming = false;
    /** When set, a read that runs out of input returns 0 instead of failing. */
    protected boolean allowPartial = false;

    public CodecInputStream(InputStream in) throws IOException
    {
        super(in);
    }

    public void setSync(boolean sync)
    {
        this.sync = sync;
    }

    public void setStreaming(boolean streaming)
    {
        this.streaming = streaming;
    }

    public void setAllowPartial(boolean allowPartial)
    {
        this.allowPartial = allowPartial;
    }
}
