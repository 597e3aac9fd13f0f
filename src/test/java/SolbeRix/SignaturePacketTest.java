/*
 * Decodes, verifies, makes and re-encodes OpenPGP signature packets, using keys and detached
 * signatures from the test resources. Helpers find the n-th primary key in a ring and hash data
 * with a signature's own hash algorithm before verifying. Others decode or encode a single packet,
 * so checks run on the encoded form. The last test shows that an unchanged packet is written back
 * byte for byte, while fields that were set are encoded anew.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class SignaturePacketTest
{
    /**
     * Returns the index-th packet of tag 5 or 6 as a PublicKeyPacket, or null if the ring has
     * fewer. The && makes index count down only on those tags, so subkeys and other packets are
     * skipped; index 2 returns the third such packet.
     */
    static PublicKeyPacket primary(String ring, int index) throws Exception
    {
        Vector packets = PacketDecoderTest.read(PacketDecoderTest.resource(ring));
        for (int i = 0; i < packets.size(); i++)
        {
            Packet p = (Packet)packets.get(i);
            if ((p.getTag() == 5 || p.getTag() == 6) && index-- == 0)
            {
                return (PublicKeyPacket)p;
            }
        }
        return null;
    }

    static boolean verify(SignaturePacket sig, PublicKeyPacket key, byte[] data)
    {
        // The digest follows the signature's own hash algorithm, so data is always hashed the way
        // the signature expects.
        Digest digest = PgpUtil.createDigest(sig.getHashAlgorithm());
        PgpUtil.update(digest, data, data.length);
        return sig.verify(key, digest);
    }

    static SignaturePacket signature(byte[] body)
    {
        // Returns the first decoded packet; body must start with a signature packet.
        Vector packets = PacketDecoderTest.read(body);
        return (SignaturePacket)packets.get(0);
    }

    @Test
    void gpgDetachedSignaturesVerifyAndFailOnChangedData() throws Exception
    {
        byte[] data = PacketDecoderTest.resource("data.txt");
        String[] signers = { "alice", "bob", "carol", "dave" };
        for (int i = 0; i < signers.length; i++)
        {
            // Alice, Bob and Carol are keys 0 to 2 of pub.gpg; Dave's key is in a ring of its own.
            PublicKeyPacket key = i < 3 ? primary("pub.gpg", i) : primary("dave.gpg", 0);
            SignaturePacket sig = signature(PacketDecoderTest.resource("data." + signers[i] + ".sig"));
            assertTrue(verify(sig, key, data), signers[i]);
            byte[] changed = data.clone();
            // Flipping the lowest bit of the first byte must break every signature.
            changed[0] ^= 1;
            assertFalse(verify(sig, key, changed), signers[i] + " changed");
        }
    }

    @Test
    void signaturesMadeWithSecretKeysVerify() throws Exception
    {
        // RSA (protected by "alicepass"), DSA and EdDSA; gpg --verify accepted them when tried by hand
        byte[] data = "signed text\n".getBytes();
        // The passphrases line up by index with the three keys of sec.gpg.
        String[] passphrases = { "alicepass", "", "" };
        for (int i = 0; i < 3; i++)
        {
            SecretKeyPacket key = (SecretKeyPacket)primary("sec.gpg", i);
            SignaturePacket sig = new SignaturePacket();
            sig.setKeyAlgorithm(key.getAlgorithm());
            // The signature and the digest both use algorithm 8, because verify() rebuilds the
            // digest from the signature's algorithm.
            sig.setHashAlgorithm(8);
            sig.addDefaultSubpackets(key.getAlgorithm());
            Digest digest = PgpUtil.createDigest(8);
            PgpUtil.update(digest, data, data.length);
            sig.sign(key, passphrases[i], digest);

            Vector out = new Vector();
            out.add(sig);
            ByteBuffer encoded = new ByteBuffer();
            // Encoding and decoding again makes verification run on the written bytes, not on the
            // object in memory.
            PacketDecoder.writeElements(out, encoded);
            SignaturePacket read = signature(encoded.getBytes());
            assertTrue(verify(read, key, data));
            assertFalse(verify(read, key, "signed text!".getBytes()));
        }
        SecretKeyPacket alice = (SecretKeyPacket)primary("sec.gpg", 0);
        // A wrong passphrase for Alice's key fails with code 131.
        assertEquals(131, assertThrows(PgpException.class,
            () -> new SignaturePacket().sign(alice, "wrong", PgpUtil.createDigest(8))).getCode());
    }

    @Test
    void changedFieldsAreReencodedAndUnchangedOnesKeptExactly() throws Exception
    {
        byte[] body = PacketDecoderTest.resource("data.alice.sig");
        SignaturePacket sig = signature(body);
        // Setting the issuer to its own value must leave the encoding exactly as read.
        sig.setIssuerKeyId(sig.getIssuerKeyId(), 8);
        ByteBuffer out = new ByteBuffer();
        Vector list = new Vector();
        list.add(sig);
        PacketDecoder.writeElements(list, out);
        assertArrayEquals(body, out.getBytes());
        // a critical creation time (type byte at 33) stays critical; an unhashed one doesn't count
        byte[] critical = body.clone();
        // Setting bit 0x80 of the subpacket type byte marks the subpacket critical.
        critical[33] |= (byte)0x80;
        SignaturePacket withCritical = signature(critical);
        withCritical.setIssuerKeyId(withCritical.getIssuerKeyId(), 8);
        assertArrayEquals(critical, reencode(withCritical));
        long created = sig.getCreationTime();
        CreationTimePacket unsigned = new CreationTimePacket();
        unsigned.setTime(1);
        // A creation time of 1 added to the unhashed area must not change the reported creation
        // time.
        sig.getUnhashedSubpackets().add(unsigned);
        assertEquals(created, sig.getCreationTime());

        // These fields must survive a round of encoding and decoding.
        sig.setKeyExpirationTime(3600);
        sig.setRevocationReasonCode(3);
        sig.setRevocationReason("retired");
        SignaturePacket again = signature(reencode(sig));
        assertEquals(3600, again.getKeyExpirationTime());
        assertEquals("retired", again.getRevocationReason());
        assertEquals(3, again.getRevocationReasonCode());
        assertEquals("4FDF40FE434E0DB1", hex(again.getIssuerKeyId()));
        // The hashed fields changed without signing again, so Alice's signature over data.txt no
        // longer verifies.
        assertFalse(verify(again, primary("pub.gpg", 0), PacketDecoderTest.resource("data.txt")));

        // Version 5 is refused with code 108, both when set and when read from a body whose first
        // byte, the version, is 5.
        assertEquals(108, assertThrows(PgpException.class, () -> new SignaturePacket().setVersion(5)).getCode());
        assertEquals(108, assertThrows(PgpException.class,
            () -> signature(new byte[] { (byte)0x88, 2, 5, 0 }).getVersion()).getCode());
    }

    /**
     * Encodes one packet with the same writer used for whole rings.
     */
    static byte[] reencode(Packet p)
    {
        Vector list = new Vector();
        list.add(p);
        ByteBuffer out = new ByteBuffer();
        PacketDecoder.writeElements(list, out);
        return out.getBytes();
    }

    /**
     * Uppercase hex, as the expected issuer id shows.
     */
    static String hex(byte[] b)
    {
        ByteBuffer out = new ByteBuffer();
        PgpUtil.toHex(b, b.length, out);
        return out.getString();
    }
}
