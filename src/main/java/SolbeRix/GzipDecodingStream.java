package SolbeRix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Inflates the body of a gzip member whose header GzipHeaderFilter has removed. The trailer
 * (CRC-32 and size) is left unread.
 **/
class GzipDecodingStream extends DeflateDecodingStream
{
    public GzipDecodingStream(InputStream in) throws IOException
    {
        super(in, true);
    }
}
