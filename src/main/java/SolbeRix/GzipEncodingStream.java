/*
 * Defers compression to open(), which wraps the target in a GZIPOutputStream using an 8192-byte
 * buffer and the sync flag.
 */
package SolbeRix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writes one gzip member (RFC 1952).
 **/
class GzipEncodingStream extends CodecOutputStream
{
    public GzipEncodingStream(OutputStream out)
    {
        super(out);
    }

    @Override
    protected OutputStream open() throws IOException
    {
        GZIPOutputStream gzip = new GZIPOutputStream(out, 8192, sync)
        {
            {
                // Sets the Deflater's level before any bytes are compressed.
                def.setLevel(level);
            }
        };
        return gzip;
    }
}
