/*
 * Checks that BufferedPushbackInputStream returns pushed-back bytes before anything else from the
 * wrapped stream, first a 5-byte head and then 4900 bytes, more than its 4096-byte buffer.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class BufferedPushbackInputStreamTest
{
    @Test
    void peeksAndPushesBackBeforeHandingOn() throws Exception
    {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++)
        {
            // The i / 256 term shifts the pattern in each 256-byte block, so a block returned in
            // the wrong place changes the result.
            data[i] = (byte)(i * 31 + i / 256);
        }
        BufferedPushbackInputStream in = new BufferedPushbackInputStream(new ByteArrayInputStream(data));
        byte[] head = new byte[5];
        assertEquals(5, in.read(head));
        in.unread(head);
        byte[] first = new byte[5000];
        assertEquals(5000, in.read(first));
        // more than the 4096-byte buffer goes back
        in.unread(Arrays.copyOfRange(first, 100, 5000));
        // 10000 bytes minus the 100 kept from the 5000-byte read leaves 9900: the 4900 pushed back
        // plus the 5000 never read.
        assertEquals(data.length - 100, in.available());
        assertArrayEquals(Arrays.copyOfRange(data, 100, data.length), in.readAllBytes());
        assertEquals(-1, in.read(new byte[1]));
        // At the end a bulk read returns -1, while the single-byte read is expected to throw.
        assertThrows(IOException.class, in::read);
    }
}
