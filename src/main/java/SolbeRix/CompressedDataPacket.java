/*
 * Holds a compressed data packet body as an algorithm octet followed by compressed bytes. It is
 * used in two ways. compress and decompress handle the whole body in memory. The streaming path
 * covers both directions: read inflates the body piece by piece, while writeBytes and finish
 * deflate data as it arrives and pass it to emit. On that streaming write path, start puts out the
 * algorithm octet before any data.
 */
package SolbeRix;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compressed data packet (tag 8): an algorithm octet (0 none, 1 ZIP = raw deflate, 2 ZLIB), then
 * the compressed packets. Read as a PacketSource it gives the decompressed bytes.
 */
class CompressedDataPacket extends EncryptedDataWriter
{
    /**
     * Algorithm 1 (raw deflate) is used unless setAlgorithm or decodeBody changes it.
     */
    private int algorithm = 1;
    private int level = Deflater.DEFAULT_COMPRESSION;
    private ByteBuffer compressed = new ByteBuffer();
    private Inflater inflater;
    private Deflater deflater;
    /**
     * Holds body bytes read for the streaming inflater; inputEnded records that the body has run
     * out, so it is not read again.
     */
    private byte[] input = new byte[65536];
    private boolean inputEnded;

    public CompressedDataPacket()
    {
        setPacketTag(8);
    }

    public void setAlgorithm(int algorithm)
    {
        this.algorithm = algorithm;
        setModified();
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    @Override
    public int getPrefixLength()
    {
        return 1;
    }

    @Override
    protected void decodeBody()
    {
        algorithm = readInt(1);
        compressed.clear();
        // Everything after the one algorithm octet is the compressed data.
        readBytes(compressed, getBody().length - 1);
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        writeInt(out, algorithm, 1);
        out.append(compressed.getData(), compressed.length());
    }

    private void checkAlgorithm()
    {
        // Only 0, 1 and 2 pass this check; any other value fails at the first compress,
        // decompress, read or write.
        if (algorithm < 0 || algorithm > 2)
        {
            throw new PgpException(124, "Unsupported compression algorithm: " + PgpUtil.compressionName((byte)algorithm) + ".");
        }
    }

    /** Compresses data as this packet's body. */
    public void compress(byte[] data, int n)
    {
        checkAlgorithm();
        compressed.clear();
        if (algorithm == 0)
        {
            compressed.append(data, n);
        }
        else
        {
            // The second argument is true only for algorithm 1, which leaves out the zlib header
            // and checksum; algorithm 2 keeps them.
            Deflater d = new Deflater(level, algorithm == 1);
            d.setInput(data, 0, n);
            d.finish();
            byte[] buf = new byte[65536];
            while (!d.finished())
            {
                compressed.append(buf, d.deflate(buf));
            }
            d.end();
        }
        setModified();
    }

    /** Appends the decompressed body to out. */
    public void decompress(ByteBuffer out)
    {
        checkAlgorithm();
        if (algorithm == 0)
        {
            out.append(compressed.getData(), compressed.length());
            return;
        }
        Inflater i = new Inflater(algorithm == 1);
        i.setInput(compressed.getData(), 0, compressed.length());
        byte[] buf = new byte[65536];
        try
        {
            while (!i.finished())
            {
                int k = i.inflate(buf);
                // When the inflater returns nothing and wants more input or a dictionary, the data
                // has ended early. The loop stops, keeping whatever was already appended to out.
                if (k == 0 && (i.needsInput() || i.needsDictionary()))
                {
                    break;
                }
                out.append(buf, k);
            }
        }
        catch (DataFormatException e)
        {
            throw new PgpException(e, 105, "Invalid compressed data.");
        }
        finally
        {
            // The inflater is ended even when an error is thrown, which frees its native memory.
            i.end();
        }
    }

    // ---- reading ----------------------------------------------------------------------

    public int read(byte[] buf, int n)
    {
        ensureDecoded();
        checkAlgorithm();
        if (algorithm == 0)
        {
            return readBody(buf, 0, n);
        }
        if (inflater == null)
        {
            // The inflater is created at the first read and kept in a field, so its state carries
            // over from call to call.
            inflater = new Inflater(algorithm == 1);
        }
        try
        {
            int done = 0;
            while (done < n && !inflater.finished())
            {
                int k = inflater.inflate(buf, done, n - done);
                done += k;
                if (k > 0)
                {
                    continue;
                }
                if (inflater.needsInput())
                {
                    // When inflate produces nothing and needs input, the next chunk of the body,
                    // up to 65536 bytes, is fed in. Once the body is exhausted, inputEnded stops
                    // any further reads and ends the loop.
                    int got = inputEnded ? -1 : readBody(input, 0, input.length);
                    if (got <= 0)
                    {
                        inputEnded = true;
                        break;
                    }
                    inflater.setInput(input, 0, got);
                }
                else if (inflater.needsDictionary())
                {
                    throw new PgpException(105, "Invalid compressed data.");
                }
            }
            // -1 is returned when the stream is finished or the body has run out before any byte
            // was produced.
            return done > 0 ? done : -1;
        }
        catch (DataFormatException e)
        {
            throw new PgpException(e, 105, "Invalid compressed data.");
        }
    }

    // ---- writing ----------------------------------------------------------------------

    public void writeBytes(byte[] data, int n)
    {
        start();
        if (deflater == null)
        {
            // With algorithm 0, data is emitted as it is, after the algorithm octet.
            emit(data, n);
            return;
        }
        deflater.setInput(data, 0, n);
        byte[] buf = new byte[65536];
        // The loop drains output until the deflater has taken in all of the input; some data may
        // stay buffered in the deflater until finish.
        while (!deflater.needsInput())
        {
            int k = deflater.deflate(buf);
            emit(buf, k);
        }
    }

    public void finish(boolean propagate)
    {
        start();
        if (deflater != null)
        {
            // finish flushes what the deflater still holds and then frees it.
            deflater.finish();
            byte[] buf = new byte[65536];
            while (!deflater.finished())
            {
                emit(buf, deflater.deflate(buf));
            }
            deflater.end();
            deflater = null;
        }
        // Resetting started means the next writeBytes begins a new body, with a new algorithm
        // octet and a new deflater.
        started = false;
        finishBody(propagate);
    }

    private boolean started;

    private void start()
    {
        if (!started)
        {
            checkAlgorithm();
            started = true;
            emit(new byte[] { (byte)algorithm }, 1);
            deflater = algorithm == 0 ? null : new Deflater(level, algorithm == 1);
        }
    }
}
