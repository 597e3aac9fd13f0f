/*
 * Checks that RollingFileOutputStream splits output into numbered files of at most a given byte
 * limit, whose contents, joined in order, give back what was written. The ? marks in the pattern
 * become the zero-padded file index, so "log???.txt" yields log000.txt, log001.txt and so on.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RollingFileOutputStreamTest
{
    @TempDir
    Path dir;

    @Test
    void rollsOverToNumberedFilesThatJoinToTheInput() throws Exception
    {
        // Holds bytes 0 to 249, so any loss or reordering shows up in the joined files.
        byte[] data = new byte[250];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte)i;
        }
        String pattern = dir.resolve("log???.txt").toString();
        RollingFileOutputStream out = new RollingFileOutputStream(pattern, 100, false);
        // Writes of 90, 25 and 135 bytes. The second crosses 100 and must be split: 10 bytes end
        // log000 and 15 start log001.
        out.write(data, 0, 90);
        out.write(Arrays.copyOfRange(data, 90, 115));
        out.write(data, 115, 135);
        out.close();
        // Three files, indexes 0 to 2, leave the index at 3.
        assertEquals(3, out.getFileIndex());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        int[] sizes = { 100, 100, 50 };
        for (int i = 0; i < 3; i++)
        {
            byte[] file = Files.readAllBytes(dir.resolve("log00" + i + ".txt"));
            assertEquals(sizes[i], file.length);
            joined.writeBytes(file);
        }
        assertArrayEquals(data, joined.toByteArray());
        // While the files exist and the last argument is false, construction fails with code 8;
        // with true it succeeds and leaves log000.txt empty.
        ParseException refused = assertThrows(ParseException.class, () -> new RollingFileOutputStream(pattern, 100, false));
        assertEquals(8, refused.getCode());
        new RollingFileOutputStream(pattern, 100, true).close();
        assertEquals(0, Files.size(dir.resolve("log000.txt")));
    }

    @Test
    void singleBytesRollWhenAByteArrivesPastTheLimit() throws Exception
    {
        // A limit of 10 bytes, fed 'a' to 'y' one byte at a time, 25 in all.
        RollingFileOutputStream out = new RollingFileOutputStream(dir.resolve("b??.log").toString(), 10, false);
        for (int i = 0; i < 25; i++)
        {
            out.write('a' + i);
        }
        out.close();
        assertEquals(10, Files.size(dir.resolve("b00.log")));
        assertEquals(10, Files.size(dir.resolve("b01.log")));
        // Bytes 20 to 24, 'u' to 'y', land in the third file, and no fourth file is opened.
        assertEquals("uvwxy", Files.readString(dir.resolve("b02.log")));
        assertFalse(Files.exists(dir.resolve("b03.log")));
    }
}
