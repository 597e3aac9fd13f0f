/*
 * Checks user-id certifications and subkey bindings of the keys in pub.gpg, then makes new
 * certifications with secret keys from sec.gpg. The first test walks the decoded packets in order
 * and keeps the latest primary key and user id, so each signature is checked against packets that
 * come before it. For that to work, the ring must list a primary key and user id before their
 * certification, and each subkey right before its binding. The second test signs a fresh identity
 * and decodes the written certification again, so the checks run on encoded bytes.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class PgpUserIdentityTest
{
    @Test
    void certificationsAndSubkeyBindingsOfGpgKeysValidate() throws Exception
    {
        Vector packets = PacketDecoderTest.read(PacketDecoderTest.resource("pub.gpg"));
        PublicKeyPacket primary = null;
        UserId userId = null;
        int certified = 0, bound = 0;
        for (int i = 0; i < packets.size(); i++)
        {
            Packet p = (Packet)packets.get(i);
            // A tag 6 packet is cast to PublicKeyPacket and a tag 13 packet becomes the UserId; a
            // later one replaces the earlier.
            if (p.getTag() == 6)
            {
                primary = (PublicKeyPacket)p;
            }
            else if (p.getTag() == 13)
            {
                userId = new UserId();
                userId.setData(p.getData(), p.getDataLength());
            }
            else if (p.getTag() == 2 && ((SignaturePacket)p).getSignatureType() == 0x13)
            {
                // A certification of type 0x13 must validate against the primary key, paired with
                // the user id read before it.
                PgpUserIdentity identity = new PgpUserIdentity();
                identity.setUserId(userId);
                identity.setKey((SignaturePacket)p, 1);
                identity.validate(primary);
                certified++;

                UserId other = new UserId();
                // 23 is the byte length of this ASCII name.
                other.setData("Mallory <m@example.com>".getBytes(), 23);
                identity.setUserId(other);
                // primary is reassigned in the loop, so the lambda needs this effectively final
                // copy.
                PublicKeyPacket key = primary;
                // The same signature paired with a different user id fails with code 119.
                assertEquals(119, assertThrows(PgpException.class, () -> identity.validate(key)).getCode());
            }
            else if (p.getTag() == 2 && ((SignaturePacket)p).getSignatureType() == 0x18)
            {
                SignaturePacket binding = (SignaturePacket)p;
                // A binding is checked over the packet just before it, its subkey; checked over
                // the primary key instead, it must fail.
                assertTrue(binding.verifyPacket(primary, (Packet)packets.get(i - 1)));
                assertFalse(binding.verifyPacket(primary, packetsPrimary(packets)));
                // Both bits 0x04 and 0x08 of the binding's key flags must be set.
                assertEquals(0x0C, binding.getKeyFlags() & 0x0C);
                bound++;
            }
        }
        // pub.gpg holds three of each, so a lower count means signatures were skipped.
        assertEquals(3, certified);
        assertEquals(3, bound);
    }

    /**
     * Relies on the ring starting with the primary key.
     */
    static PublicKeyPacket packetsPrimary(Vector packets)
    {
        return (PublicKeyPacket)packets.get(0);
    }

    @Test
    void newCertificationIsMadeWithTheSecretKeyAndVerifies() throws Exception
    {
        for (int index : new int[] { 0, 2 }) // Alice (RSA), Carol (EdDSA)
        {
            PgpUserIdentity identity = new PgpUserIdentity();
            // A fresh identity has no primary until sign gives it one.
            assertFalse(identity.hasPrimary());
            UserId userId = new UserId();
            // 25 is the byte length of this ASCII name.
            userId.setData("Alice <alice@example.com>".getBytes(), 25);
            identity.setUserId(userId);

            // The index counts only primary key packets of sec.gpg, since primary() skips all
            // other packets.
            SecretKeyPacket key = (SecretKeyPacket)SignaturePacketTest.primary("sec.gpg", index);
            identity.sign(key, "alicepass", 0);
            assertTrue(identity.hasPrimary());
            Vector out = new Vector();
            identity.collectPackets(out);
            // 19 is 0x13, the certification type the first test validates.
            SignaturePacket cert = SignaturePacketTest.signature(SignaturePacketTest.reencode((Packet)out.get(0)));
            assertEquals(19, cert.getSignatureType());
            assertEquals(key.getAlgorithm(), cert.getKeyAlgorithm());
            assertTrue(cert.getCreationTime() > 0);
            assertTrue(cert.verifyPacket(key, userId));
            // A revocation of type 0x30, signed by the same key over the same user id, must verify
            // as well.
            SignaturePacket revocation = new SignaturePacket();
            revocation.setSignatureType(0x30);
            revocation.setKeyAlgorithm(key.getAlgorithm());
            revocation.signPacket(key, "alicepass", userId);
            assertTrue(revocation.verifyPacket(key, userId));
            ByteArrayBuilder prefs = new ByteArrayBuilder();
            identity.writeKeyUsage(prefs);
            // writeKeyUsage must write exactly the bytes of DefaultSubpacketValues.KEY_USAGE.
            assertArrayEquals(DefaultSubpacketValues.KEY_USAGE, prefs.getBytes());
        }
    }
}
