/*
 * Writes decoded content to an OutputStream.
 */
package SolbeRix;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** Sends decoded content to an OutputStream. */
class ContentStream implements AlgorithmSource
{
    private final OutputStream out;

    public ContentStream(OutputStream out)
    {
        this.out = out;
    }

    @Override
    public void write(byte[] b, int off, int len)
    {
        try
        {
            out.write(b, off, len);
        }
        catch (IOException e)
        {
            // An IOException is rethrown as unchecked, so write declares no checked exception.
            throw new UncheckedIOException(e);
        }
    }
}
