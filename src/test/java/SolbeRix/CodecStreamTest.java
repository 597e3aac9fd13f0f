/*
 * Tests CodecStream in raw, zlib and gzip modes, checking its output against the JDK's
 * java.util.zip streams. The whole-input path is setInput, then encodeAll or decodeAll, then
 * getResult. The chunked path feeds pieces with setInput and hands each result to a CodecListener,
 * through finish(false) and finish(true) when encoding or decode when decoding. One CodecStream is
 * reused across inputs and rounds, so its state has to carry over between calls and start afresh
 * after finish(true).
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import org.junit.jupiter.api.Test;

class CodecStreamTest
{
    static final int RAW = CodecStream.MODE_RAW, DEFLATE = CodecStream.MODE_DEFLATE, GZIP = CodecStream.MODE_GZIP;
    /**
     * The 41-byte phrase repeated 500 times gives 20500 bytes that compress well, which the size
     * check below depends on.
     */
    static final byte[] TEXT = "All the lines of a log, again and again. ".repeat(500).getBytes(StandardCharsets.UTF_8);

    /**
     * Collects whatever the codec emits, so a test can compare the concatenated output of many
     * calls.
     */
    static class Collector implements CodecListener
    {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream(), decoded = new ByteArrayOutputStream();
        public void onEncoded(byte[] data) { encoded.writeBytes(data); }
        public void onDecoded(byte[] data) { decoded.writeBytes(data); }
    }

    static byte[] all(boolean encode, int mode, byte[] data)
    {
        // With no listener, results are read back with getResult instead of arriving through
        // callbacks.
        CodecStream codec = new CodecStream(null, null);
        codec.setMode(mode);
        codec.setInput(data);
        if (encode)
        {
            codec.encodeAll();
        }
        else
        {
            codec.decodeAll();
        }
        return codec.getResult();
    }

    @Test
    void compressesInOneCallForZipReaders() throws Exception
    {
        byte[] gzip = all(true, GZIP, TEXT);
        // Repetitive text must shrink below a tenth of its size, here under 2050 bytes, which
        // shows gzip mode really compresses.
        assertTrue(gzip.length < TEXT.length / 10);
        assertArrayEquals(TEXT, new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes());
        byte[] zlib = all(true, DEFLATE, TEXT);
        assertArrayEquals(TEXT, new InflaterInputStream(new ByteArrayInputStream(zlib)).readAllBytes());
        // Raw mode passes the bytes through unchanged.
        assertArrayEquals(TEXT, all(true, RAW, TEXT));
        // an empty input still gives a whole gzip stream
        assertEquals(0, new GZIPInputStream(new ByteArrayInputStream(all(true, GZIP, new byte[0]))).readAllBytes().length);
    }

    @Test
    void compressesChunksThroughTheListenerAndStartsAnewAfterTheEnd() throws Exception
    {
        Collector listener = new Collector();
        CodecStream codec = new CodecStream(listener, null);
        codec.setMode(GZIP);
        for (int round = 0; round < 2; round++)
        {
            listener.encoded.reset();
            // 20500 bytes in 3000-byte pieces makes seven calls, the last with 2500 bytes;
            // finish(false) flushes each piece without ending the stream.
            for (int i = 0; i < TEXT.length; i += 3000)
            {
                codec.setInput(Arrays.copyOfRange(TEXT, i, Math.min(TEXT.length, i + 3000)));
                codec.finish(false);
            }
            // finish(true) ends the gzip stream; the second round then must produce a complete,
            // separate stream from the same codec.
            codec.finish(true);
            assertArrayEquals(TEXT, new GZIPInputStream(new ByteArrayInputStream(listener.encoded.toByteArray())).readAllBytes());
        }
    }

    @Test
    void decompressesInOneCallAllThreeModes() throws Exception
    {
        ByteArrayOutputStream jdk = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(jdk))
        {
            out.write(TEXT);
        }
        assertArrayEquals(TEXT, all(false, GZIP, jdk.toByteArray()));
        assertArrayEquals(TEXT, all(false, DEFLATE, all(true, DEFLATE, TEXT)));
        assertArrayEquals(TEXT, all(false, RAW, TEXT));
    }

    @Test
    void decompressesPiecesOfAnySizeWithTheHeaderSplit() throws Exception
    {
        // made by gzip -9: its header carries the file name
        byte[] file = getClass().getResourceAsStream("/streams/hello.txt.gz").readAllBytes();
        byte[] zlib = all(true, DEFLATE, TEXT);
        Object[][] cases = { { GZIP, file, "Hello, gzip!\nHello, gzip!\n".getBytes(StandardCharsets.US_ASCII) },
                { DEFLATE, zlib, TEXT } };
        for (Object[] c : cases)
        {
            byte[] in = (byte[])c[1];
            // Piece size 1 feeds even the gzip header one byte at a time, including the
            // variable-length file name, and 4096 takes most or all of the input at once.
            for (int size : new int[] { 1, 7, 4096 })
            {
                Collector listener = new Collector();
                CodecStream codec = new CodecStream(listener, null);
                codec.setMode((Integer)c[0]);
                for (int i = 0; i < in.length; i += size)
                {
                    codec.setInput(Arrays.copyOfRange(in, i, Math.min(in.length, i + size)));
                    codec.decode();
                }
                assertArrayEquals((byte[])c[2], listener.decoded.toByteArray(), "piece size " + size);
            }
        }
    }

    @Test
    void badInputFailsWithCodecException()
    {
        byte[] zlib = all(true, DEFLATE, TEXT);
        // Each case must fail with CodecException: zlib data read as gzip, uncompressed text read
        // as zlib, and zlib data with a damaged byte.
        assertThrows(CodecException.class, () -> all(false, GZIP, zlib));
        assertThrows(CodecException.class, () -> all(false, DEFLATE, TEXT));
        byte[] broken = zlib.clone();
        // Index 2 is the first byte after the two-byte zlib header, so the compressed data itself
        // is damaged.
        broken[2] = (byte)0xFF;
        assertThrows(CodecException.class, () -> all(false, DEFLATE, broken));
    }
}
