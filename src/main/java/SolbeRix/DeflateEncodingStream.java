/*
 * Gives CodecOutputStream its compressor by wrapping out in a DeflaterOutputStream.
 */
package SolbeRix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes zlib data (RFC 1950).
 **/
class DeflateEncodingStream extends CodecOutputStream
{
    public DeflateEncodingStream(OutputStream out)
    {
        super(out);
    }

    @Override
    protected OutputStream open() throws IOException
    {
        // With nowrap false, the Deflater writes the zlib header and the Adler-32 trailer; sync
        // turns on sync flushing.
        return new DeflaterOutputStream(out, new Deflater(level, false), 8192, sync);
    }
}
