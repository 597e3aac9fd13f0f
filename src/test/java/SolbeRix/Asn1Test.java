/*
 * Round-trip tests for the DER decoder and encoder classes. Each test decodes bytes made by the
 * JDK, by hand or by a fixture under /crypto, checks the decoded fields, then re-encodes through a
 * fresh DerParser and compares byte for byte. decode(bytes, offset) returns the offset it reached
 * and leaves complete false when the input stops early, so it can be called again with a longer
 * buffer from the returned offset. ContentInfoParser passes content bytes to a ContentStream
 * wrapped around an output stream, or keeps them when built without one.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.*;
import java.security.spec.MGF1ParameterSpec;
import java.util.HexFormat;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import org.junit.jupiter.api.Test;

class Asn1Test {
    static final HexFormat HEX = HexFormat.of();

    /**
     * Encodes into a new DerParser, so the result holds only this object's bytes and nothing left
     * over from an earlier call.
     */
    static byte[] encode(Asn1Object x) {
        DerParser p = new DerParser();
        x.encode(p);
        return p.toByteArray();
    }

    static byte[] resource(String name) throws Exception {
        // Fixtures come from the /crypto classpath folder; for a missing name getResourceAsStream
        // returns null and readAllBytes then fails.
        try (InputStream in = Asn1Test.class.getResourceAsStream("/crypto/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    void nullEncodesAndRejectsContent() {
        assertEquals("0500", HEX.formatHex(encode(new AsnNull())));
        AsnNull n = new AsnNull();
        // The return value is the offset after the element, here 2 for a tag and a zero length
        // read from offset 0.
        assertEquals(2, n.decode(HEX.parseHex("0500"), 0));
        assertTrue(n.complete);
        // A NULL whose length byte announces one content byte is rejected, not skipped.
        PgpException e = assertThrows(PgpException.class, () -> new AsnNull().decode(HEX.parseHex("050100"), 0));
        assertEquals(446, e.getCode());
    }

    @Test
    void ecdsaSignatureSequencesReencode() throws Exception {
        // A new key each run gives a different signature, and its two DER integers can differ in
        // length, so the sequence length varies from run to run.
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(256);
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(g.generateKeyPair().getPrivate());
        s.update(new byte[] {1, 2, 3});
        byte[] sig = s.sign();

        SequenceElement se = new SequenceElement();
        assertEquals(sig.length, se.decode(sig, 0));
        assertTrue(se.complete && se.first.complete && se.second.complete);
        assertArrayEquals(sig, encode(se));

        // DoubleKeyPacket must decode the same two-integer sequence to its full length and write
        // it back unchanged.
        DoubleKeyPacket dk = new DoubleKeyPacket();
        assertEquals(sig.length, dk.decode(sig, 0));
        assertArrayEquals(sig, encode(dk));
        // a truncated signature stays incomplete
        SequenceElement cut = new SequenceElement();
        // Dropping the last 3 bytes cuts into the second integer, so the outer sequence cannot
        // finish.
        cut.decode(java.util.Arrays.copyOf(sig, sig.length - 3), 0);
        assertFalse(cut.complete);
    }

    @Test
    void oaepParametersMatchJdk() throws Exception {
        AlgorithmParameters jdk = AlgorithmParameters.getInstance("OAEP");
        // SHA-256, MGF1 with SHA-256 and a two-byte label all differ from the defaults, so the JDK
        // writes each optional field.
        jdk.init(new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
                new PSource.PSpecified(new byte[] {7, 8})));
        byte[] der = jdk.getEncoded();
        DigestAlgorithm d = new DigestAlgorithm();
        d.decode(der);
        // Both decoded identifiers must carry the SHA-256 OID from the spec above, one at the top
        // level and one inside the parameters.
        assertEquals("2.16.840.1.101.3.4.2.1", d.algorithm.oid.value);
        assertEquals("2.16.840.1.101.3.4.2.1", d.parameters.hashAlgorithm.oid.value);
        assertArrayEquals(der, encode(d));
        assertEquals(der.length, d.decode(der)); // decoded again, it starts anew

        // the default: SHA-1 and MGF1-SHA-1 left out, [2] always written
        byte[] def = encode(new DigestAlgorithm());
        // An untouched DigestAlgorithm must encode to exactly these bytes, and the JDK must read
        // them as SHA-1 parameters.
        assertEquals("3011a20f300d06092a864886f70d0101090400", HEX.formatHex(def));
        AlgorithmParameters back = AlgorithmParameters.getInstance("OAEP");
        back.init(def);
        assertEquals("SHA-1", back.getParameterSpec(OAEPParameterSpec.class).getDigestAlgorithm());
    }

    @Test
    void subjectPublicKeyInfoForEd25519() throws Exception {
        // The JDK encodes an Ed25519 public key as a SubjectPublicKeyInfo whose last 33 bytes are
        // the BIT STRING content: the unused-bits byte followed by the 32-byte key.
        byte[] jdk = KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPublic().getEncoded();
        IdentifierPacket p = new IdentifierPacket();
        p.identifier = "1.3.101.112";
        p.data = java.util.Arrays.copyOfRange(jdk, jdk.length - 33, jdk.length);
        // Given only the OID string and those 33 bytes, the packet must rebuild the whole JDK
        // encoding, headers included.
        assertArrayEquals(jdk, encode(p));
    }

    @Test
    void anyElementReencodes() {
        byte[] der = HEX.parseHex("3106020101040100");
        // Elements of no fixed schema must come back byte for byte, and a three-byte prefix of
        // them must leave the parser incomplete.
        PlaceholderPacket2 p = new PlaceholderPacket2();
        assertEquals(der.length, p.decode(der, 0));
        assertArrayEquals(der, encode(p));
        PlaceholderPacket2 cut = new PlaceholderPacket2();
        cut.decode(HEX.parseHex("310602"), 0);
        assertFalse(cut.complete);
    }

    @Test
    void contentInfoDataDefiniteAndStreamed() {
        byte[] definite = HEX.parseHex("301806092a864886f70d010701a00b040968656c6c6f20636d73");
        byte[] streamed = HEX.parseHex("308006092a864886f70d010701a080248004096"
                + "8656c6c6f20636d73000000000000");
        // Both forms must deliver the same text to the sink and consume every byte,
        // end-of-contents markers included.
        for (byte[] der : new byte[][] {definite, streamed}) {
            ByteArrayOutputStream sink = new ByteArrayOutputStream();
            ContentInfoParser p = new ContentInfoParser(new ContentStream(sink));
            assertEquals(der.length, p.decode(der, 0));
            assertTrue(p.complete);
            assertEquals("hello cms", sink.toString());
        }
        // Without a ContentStream the content stays in the parser, so the definite form can be
        // re-encoded exactly.
        ContentInfoParser p = new ContentInfoParser();
        p.decode(definite, 0);
        assertArrayEquals(definite, encode(p));

        // OCTET STRINGs: constructed definite and indefinite chunks are joined; empty is written indefinite
        for (String hex : new String[] {"240804026162040263 64", "2480040261620402636400 00"}) {
            LineDecoder os = new LineDecoder();
            byte[] der = HEX.parseHex(hex.replace(" ", ""));
            assertEquals(der.length, os.decode(der, 0));
            assertEquals("abcd", new String(os.value));
        }
        assertEquals("24800000", HEX.formatHex(encode(new LineDecoder())));

        byte[] unknown = HEX.parseHex("300706032a0304a000");
        // An unrecognised content type is rejected with an exception instead of being passed over.
        ParseException e = assertThrows(ParseException.class, () -> new ContentInfoParser().decode(unknown, 0));
        assertEquals(224, e.getCode());
    }

    @Test
    void cmsSignedDataReencodes() throws Exception {
        byte[] der = resource("signed.der");
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        ContentInfoParser p = new ContentInfoParser(new ContentStream(sink));
        assertEquals(der.length, p.decode(der, 0));
        assertEquals("hello cms", sink.toString());
        assertArrayEquals(der, encode(p));

        // the SignedData itself, at offset 19 inside ContentInfo and [0]
        byte[] inner = java.util.Arrays.copyOfRange(der, 19, der.length);
        SectionedPacket sd = new SectionedPacket();
        assertEquals(inner.length, sd.decode(inner, 0));
        assertTrue(sd.fourthSection.isPresent());
        assertFalse(sd.fifthSection.isPresent());
        assertArrayEquals(inner, encode(sd));
    }

    @Test
    void contentInfoInPiecesOf100() throws Exception {
        // 5073 bytes is more than 4096, so the streamed form needs two chunks, of 4096 and 977
        // bytes.
        byte[] data = new byte[5073];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ByteArrayOutputStream definite = new ByteArrayOutputStream(), streamed = new ByteArrayOutputStream();
        definite.write(HEX.parseHex("308213e406092a864886f70d010701a08213d5048213d1"));
        definite.write(data);
        streamed.write(HEX.parseHex("308006092a864886f70d010701a080248004821000"));
        streamed.write(data, 0, 4096);
        streamed.write(HEX.parseHex("048203d1")); // its end-of-contents ends the 51st piece
        streamed.write(data, 4096, 977);
        streamed.write(new byte[6]);
        for (byte[] der : new byte[][] {definite.toByteArray(), streamed.toByteArray(), resource("signed.der")}) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream(), parts = new ByteArrayOutputStream();
            ContentInfoParser w = new ContentInfoParser(new ContentStream(whole));
            ContentInfoParser p = new ContentInfoParser(new ContentStream(parts));
            w.decode(der, 0);
            int pos = 0;
            // n takes the values 100, 200 and so on, and the last pass hands over the whole array;
            // each call sees a buffer 100 bytes longer and resumes at the offset the previous call
            // returned, so tags and lengths get split at arbitrary points.
            for (int n = 100; n < der.length + 100; n += 100) {
                pos = p.decode(java.util.Arrays.copyOf(der, Math.min(n, der.length)), pos);
            }
            assertTrue(p.complete);
            assertEquals(der.length, pos);
            // Decoding in pieces must stream the same content and encode to the same bytes as a
            // single call.
            assertArrayEquals(whole.toByteArray(), parts.toByteArray());
            assertArrayEquals(encode(w), encode(p));
        }
    }

    @Test
    void keyBlockCloneSharesNothing() {
        KeyBlock b = new KeyBlock();
        b.keyData = new byte[] {1, 2};
        b.allocate(2);
        b.entries[1].offset = 1;
        b.entries[1].length = 1;
        // Changing the original's keyData and entries after the clone must not show in the copy,
        // so both have to be copied deeply.
        KeyBlock c = b.clone();
        b.keyData[0] = 9;
        b.entries[1].offset = 0;
        assertEquals(1, c.keyData[0]);
        assertEquals(1, c.entries[1].offset);
        // clear empties the original but leaves it a non-null keyData array, while the clone stays
        // filled.
        b.clear();
        assertTrue(b.isEmpty());
        assertFalse(c.isEmpty());
        assertNotNull(b.keyData);
    }
}
