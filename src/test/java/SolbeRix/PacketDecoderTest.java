/*
 * Round-trips OpenPGP packet streams through PacketDecoder, both from a whole byte array and one
 * packet at a time from a PacketSource, and checks that writing the packets back gives the input.
 * It also follows an encrypted message down through its packets: it derives the session key,
 * decrypts, decompresses and reads the literal data. Integrity and passphrase failures are checked
 * as well.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class PacketDecoderTest
{
    static byte[] resource(String name) throws Exception
    {
        return PacketDecoderTest.class.getResourceAsStream("/pgp/" + name).readAllBytes();
    }

    static Vector read(byte[] data)
    {
        Vector packets = new Vector();
        PacketDecoder.readElements(packets, data, data.length);
        return packets;
    }

    /**
     * Adapts an in-memory stream to PacketSource. readByte gives -1 at the end, and read may
     * return fewer than n bytes.
     */
    static PacketSource source(byte[] data)
    {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        return new PacketSource()
        {
            public int readByte() { return in.read(); }
            public int read(byte[] buf, int n) { return in.read(buf, 0, n); }
        };
    }

    @Test
    void keyRingsAndSignaturesWriteBackByteForByte() throws Exception
    {
        for (String name : new String[] { "pub.gpg", "sec.gpg", "data.alice.sig", "msg.pw.gpg" })
        {
            byte[] data = resource(name);
            ByteBuffer out = new ByteBuffer();
            PacketDecoder.writeElements(read(data), out);
            assertArrayEquals(data, out.getBytes(), name);
            if (name.startsWith("msg"))
            {
                continue; // a stream leaves the bodies of encrypted packets unread
            }
            Vector streamed = new Vector();
            PacketSource src = source(data);
            int before;
            // The loop stops at the first call that adds no packet, which marks the end of the
            // stream.
            do
            {
                before = streamed.size();
                PacketDecoder.readElementStream(src, streamed);
            }
            while (streamed.size() > before);
            out.clear();
            PacketDecoder.writeElements(streamed, out);
            assertArrayEquals(data, out.getBytes(), name + " streamed");
        }
    }

    @Test
    void partialChunksAreJoinedAndWrittenWithDefiniteLength()
    {
        // user ID (tag 13) in new format: a 2-byte partial chunk, then a final 1-byte chunk
        byte[] data = { (byte)0xCD, (byte)0xE1, 'a', 'b', 1, 'c' };
        // 0xCD is a new-format header for tag 13. 0xE1 lies in 224–254 and starts a partial chunk
        // of 2^(0xE1 & 0x1F) = 2 bytes, and the 1 after the chunk is the final chunk's length,
        // giving "abc".
        Vector packets = read(data);
        assertEquals("abc", ((UserIdPacket)packets.get(0)).getText());
        ByteBuffer out = new ByteBuffer();
        PacketDecoder.writeElements(packets, out);
        // On writing, the chunks are joined into one definite length, 3.
        assertArrayEquals(new byte[] { (byte)0xCD, 3, 'a', 'b', 'c' }, out.getBytes());
    }

    @Test
    void malformedInputIsRefused()
    {
        // 0x34 lacks the high bit that a packet tag byte needs. 0xB4 is an old-format tag 13 whose
        // one-byte length of 5 runs past the single byte left. Both fail with 105.
        assertEquals(105, assertThrows(PgpException.class, () -> read(new byte[] { 0x34, 1, 0 })).getCode());
        assertEquals(105, assertThrows(PgpException.class, () -> read(new byte[] { (byte)0xB4, 5, 'a' })).getCode());
        // A well-formed new-format header for tag 20 with a one-byte body still fails, with a
        // different code, 107.
        assertEquals(107, assertThrows(PgpException.class, () -> read(new byte[] { (byte)0xD4, 1, 0 })).getCode());
    }

    /** Reads a message packet by packet; the literal's content comes back. */
    static String readMessage(PacketSource src, String passphrase)
    {
        // Packet n is the next unprocessed one. Each pass reads more into packets and returns once
        // the stream yields nothing new.
        Vector packets = new Vector();
        ByteBuffer key = new ByteBuffer();
        String text = null;
        for (int n = 0; ; n++)
        {
            PacketDecoder.readElementStream(src, packets);
            if (packets.size() == n)
            {
                return text;
            }
            Packet p = (Packet)packets.get(n);
            if (p.getTag() == 3)
            {
                ((SymmetricKeyEncryptedPacket)p).deriveSessionKey(passphrase, key);
            }
            else if (p.getTag() == 18)
            {
                IntegrityProtectedPacket sealed = (IntegrityProtectedPacket)p;
                // The cipher is taken from packets.get(0), so the first packet of the message must
                // be the one that derived the key.
                sealed.initDecryption(key.getBytes(), key.length(), ((SymmetricKeyEncryptedPacket)packets.get(0)).getSymmetricAlgorithm());
                // The decrypting packet is itself a PacketSource, so the recursion parses its
                // plaintext as a nested packet stream. verifyIntegrity runs only after all of that
                // plaintext is read.
                text = readMessage(sealed, passphrase);
                sealed.verifyIntegrity();
            }
            else if (p.getTag() == 8)
            {
                text = readMessage((CompressedDataPacket)p, passphrase);
            }
            else if (p.getTag() == 11)
            {
                ByteBuffer content = new ByteBuffer();
                byte[] buf = new byte[1000];
                // readData fills up to 1000 bytes per call, and the loop ends when it returns 0 or
                // less.
                for (int k; (k = ((LiteralDataPacket)p).readData(buf, buf.length)) > 0; )
                {
                    content.append(buf, k);
                }
                text = content.getString();
            }
        }
    }

    @Test
    void messagesAreReadFromAStreamIncludingPartialAndIndeterminateLengths() throws Exception
    {
        // gpg -c (passphrase "pw"): an indeterminate-length compressed packet inside
        assertEquals("secret message\n", readMessage(source(resource("msg.pw.gpg")), "pw"));

        // written in 8 KiB partial chunks by the streamed packets, then read back
        ByteBuffer out = new ByteBuffer();
        PacketWriter sink = new PacketWriter()
        {
            public void writeBytes(byte[] data, int n) { out.append(data, n); }
            public void finish(boolean propagate) { }
        };
        SymmetricKeyEncryptedPacket skesk = new SymmetricKeyEncryptedPacket();
        ByteBuffer key = new ByteBuffer();
        skesk.deriveSessionKey("pw", key);
        Vector first = new Vector();
        first.add(skesk);
        PacketDecoder.writeElements(first, out);
        IntegrityProtectedPacket sealed = new IntegrityProtectedPacket();
        sealed.setSink(sink);
        // The packets are chained: literal writes into the encrypting packet, which writes into
        // the sink. finish(true) passes the finish down the chain.
        sealed.initEncryption(key.getBytes(), key.length(), (byte)7);
        LiteralDataPacket literal = new LiteralDataPacket();
        literal.setSink(sealed);
        String text = "0123456789".repeat(3000);
        literal.writeBytes(text.getBytes(), text.length());
        literal.finish(true);
        assertEquals(text, readMessage(source(out.getBytes()), "pw"));

        byte[] bad = out.getBytes();
        // Flipping one bit five bytes from the end makes the read fail with 121. The unchanged
        // message with the wrong passphrase fails with 130.
        bad[bad.length - 5] ^= 1;
        assertEquals(121, assertThrows(PgpException.class, () -> readMessage(source(bad), "pw")).getCode());
        assertEquals(130, assertThrows(PgpException.class, () -> readMessage(source(out.getBytes()), "wrong")).getCode());
    }
}
