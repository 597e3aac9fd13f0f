/*
 * Checks that FrameCodec splits a DER certificate into header, body and trailer codecs, that
 * encoding them with the four leading bytes gives the input back exactly, and that short or
 * foreign input is not decoded.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class FrameCodecTest
{
    static byte[] encode(BaseCodec codec)
    {
        CodecBuffer out = new CodecBuffer();
        codec.encode(out);
        return out.toByteArray();
    }

    @Test
    void splitsACertificateAndWritesItBackByteForByte() throws Exception
    {
        // openssl req -x509 -newkey ec (P-256) -outform DER: 370 bytes
        byte[] der = getClass().getResourceAsStream("/streams/cert.der").readAllBytes();
        FrameCodec frame = new FrameCodec();
        // read returns the number of bytes it consumed. For the 370-byte file, the trailer is the
        // 75 bytes left after 4 + 279 + 12 = 295.
        assertEquals(der.length, frame.read(der, 0));
        assertTrue(frame.decoded);
        assertEquals(279, encode(frame.headerCodec).length);
        assertEquals(12, encode(frame.bodyCodec).length);
        assertArrayEquals(Arrays.copyOfRange(der, 4 + 279 + 12, der.length), encode(frame.trailerCodec));
        assertArrayEquals(der, encode(frame));
    }

    @Test
    void truncatedOrForeignInputIsNotDecoded() throws Exception
    {
        byte[] der = getClass().getResourceAsStream("/streams/cert.der").readAllBytes();
        FrameCodec frame = new FrameCodec();
        // Input cut short, by ten bytes or down to three, returns 0 and leaves decoded false
        // instead of throwing.
        assertEquals(0, frame.read(Arrays.copyOf(der, der.length - 10), 0));
        assertFalse(frame.decoded);
        assertEquals(0, frame.read(Arrays.copyOf(der, 3), 0));
        assertFalse(frame.decoded);
        // A first byte of 4 instead of the sequence tag 0x30 is refused with an exception. A codec
        // that has read nothing encodes as an empty sequence, 0x30 0.
        assertThrows(CodecException.class, () -> new FrameCodec().read(new byte[] { 4, 0 }, 0));
        assertArrayEquals(new byte[] { 0x30, 0 }, encode(new FrameCodec()));
    }
}
