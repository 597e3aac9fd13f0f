package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Test keys in src/test/resources/pgp (made with gpg 2.2; gpg home kept in /tmp/pgp-home):
 * pub.gpg / sec.gpg hold, in this order,
 *   "Alice <alice@example.com>"  RSA-2048 4FDF40FE434E0DB1, RSA-2048 subkey E20D1040C97D299B, passphrase "alicepass"
 *   "Bob <bob@example.com>"      DSA-2048 284E600D5F7EE95C, RSA-1024 subkey 35B56C281B30323C, no passphrase
 *   "Carol <carol@example.com>"  Ed25519 3499F3BE042C3696, Cv25519 subkey 0C67C6DBD089CE1B, no passphrase
 * dave.gpg: "Dave <dave@example.com>" ECDSA P-256 B9AD51A886F1D130 (public only); alice.asc: Alice's public key,
 * armoured; data.txt signed detached by each key (data.NAME.sig).
 * ecc-elg.gpg (secret) holds "Nist <nist@example.com>" P-256 3D01ECDF02285430, ECDH P-256 subkey 632A8C1A6D6E73ED,
 * passphrase "nistpass", then "Eddy <eddy@example.com>" DSA-1024 F521B522ABAE694A, ElGamal-1024 subkey
 * D2E626A2C0CFB0F9, passphrase "edpass".
 */
class PgpKeyTest
{
    @Test
    void secretKeyLoadsByUserIdAndKeyIdAndRefusesAWrongPassphrase() throws Exception
    {
        byte[] ring = PacketDecoderTest.resource("sec.gpg");
        PgpKey byName = new PgpKey(ring, "alice@EXAMPLE.com", "alicepass");
        assertTrue(byName.hasSecretKey());
        assertEquals(1, byName.getAlgorithm());
        assertEquals(2048, byName.getKeySize());
        assertTrue(byName.matchesKeyId("e20d1040c97d299b"));

        PgpKey bySubkeyId = new PgpKey(ring, "0xE20D1040C97D299B", "alicepass");
        assertEquals("Alice <alice@example.com>", bySubkeyId.getUserId());

        assertEquals(131, assertThrows(PgpException.class, () -> new PgpKey(ring, "alice", "wrong")).getCode());
        assertEquals(132, assertThrows(PgpException.class, () -> new PgpKey(ring, "nobody", "")).getCode());

        // no passphrase given: the listener is asked when the key is used
        PgpKey asking = new PgpKey(ring, "4FDF40FE434E0DB1", null);
        asking.setListener((user, keyId, answer) -> answer[0] = "alicepass");
        sessionKeyRoundTrip(new PgpKey(PacketDecoderTest.resource("alice.asc"), "Alice", null), asking, "E20D1040C97D299B");
        PgpKey carol = new PgpKey(ring, "carol", null);
        sessionKeyRoundTrip(carol, carol, "0C67C6DBD089CE1B");
    }

    @Test
    void elGamalSubkeyEncryptsAndDecryptsASessionKey() throws Exception
    {
        PgpKey eddy = new PgpKey(PacketDecoderTest.resource("ecc-elg.gpg"), "eddy", "edpass");
        sessionKeyRoundTrip(eddy, eddy, "D2E626A2C0CFB0F9");
    }

    static void sessionKeyRoundTrip(PgpKey recipient, PgpKey secret, String keyId)
    {
        PublicKeyEncryptedPacket out = new PublicKeyEncryptedPacket();
        out.setSymmetricAlgorithm((byte)9);
        byte[] key = new byte[32];
        key[5] = 42;
        out.setSessionKey(key, 32);
        recipient.encryptSessionKey(out, 0);

        PublicKeyEncryptedPacket in = (PublicKeyEncryptedPacket)PacketDecoderTest.read(SignaturePacketTest.reencode(out)).get(0);
        assertEquals(keyId, SignaturePacketTest.hex(in.getKeyId()));
        secret.decryptSessionKey(in);
        assertEquals(9, in.getSymmetricAlgorithm());
        assertArrayEquals(key, in.getSessionKey());
    }
}
