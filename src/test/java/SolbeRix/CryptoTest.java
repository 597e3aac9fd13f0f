/*
 * Known-answer and JCE-comparison tests for the SHA-1 digest, PKCS#12 key derivation, triple DES
 * in whole-array, streaming and StreamFilter form, single DES and AES-GCM. The run helper drives
 * any StreamFilter the same way: init, update with the first 5 bytes, then doFinal with the rest,
 * joining both outputs. So every cipher here is checked with input split across calls and must
 * buffer partial blocks between update and doFinal.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CryptoTest {
    static final HexFormat HEX = HexFormat.of();
    static final byte[] KEY24 = HEX.parseHex("0123456789abcdeffedcba987654321089abcdef01234567");
    static final byte[] IV = HEX.parseHex("1234567890abcdef");

    /**
     * The JCE reference always uses IV and a DESede key spec, which makes it comparable with the
     * triple DES classes.
     */
    static byte[] jce(String alg, int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(alg);
        c.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(IV));
        return c.doFinal(data);
    }

    /**
     * The buffer leaves 16 bytes over the input for what update can write early; data must have at
     * least 5 bytes.
     */
    static byte[] run(StreamFilter f, byte[] data) throws Exception {
        f.init();
        byte[] out = new byte[data.length + 16];
        int n = f.update(data, 0, 5, out, 0);
        byte[] tail = f.doFinal(data, 5, data.length - 5);
        System.arraycopy(tail, 0, out, n, tail.length);
        return Arrays.copyOf(out, n + tail.length);
    }

    @Test
    void sha1KnownAnswersAndSplitUpdates() throws Exception {
        Sha1Digest d = new Sha1Digest();
        // Checks the one-shot digest, then a million 'a' bytes fed in 1000-byte updates, against
        // known SHA-1 values.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HEX.formatHex(d.digest("abc".getBytes())));
        byte[] a = new byte[1000];
        Arrays.fill(a, (byte) 'a');
        for (int i = 0; i < 1000; i++) d.update(a, 0, a.length);
        assertEquals("34aa973cd4c4daa4f61eeb2bdbad27316534016f", HEX.formatHex(Digests.finish(d)));

        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        d.reset();
        // 63 bytes stop one short of a 64-byte SHA-1 block, so the clone has to copy a partly
        // filled buffer along with the state.
        d.update(data, 0, 63);
        Sha1Digest copy = (Sha1Digest) d.clone();
        d.update(data, 63, 200);
        copy.update(data, 63, 200);
        // 63 + 200 + 37 covers all 300 bytes, and the original and the clone must each reach the
        // JDK's digest independently.
        d.doFinal(data, 263, 37);
        copy.doFinal(data, 263, 37);
        byte[] want = MessageDigest.getInstance("SHA-1").digest(data);
        assertArrayEquals(want, d.getHash());
        assertArrayEquals(want, copy.getHash());
        assertThrows(ArgumentNullException.class, () -> new Sha1Digest().update(null, 0, 0));
    }

    @Test
    void pkcs12Derivation() throws Exception {
        Pkcs12KeyGenerator g = new Pkcs12KeyGenerator();
        g.setAlgorithm("SHA1");
        g.setPassword("smeg");
        g.setSalt(HEX.parseHex("0A58CF64530D823F"));
        // deriveKey and deriveIv take the iteration count first and the output length second.
        assertEquals("8aaae6297b6cb04642ab5b077851284eb7128f1a2a7fbca3", HEX.formatHex(g.deriveKey(1, 24)));
        assertEquals("79993dfe048d3b76", HEX.formatHex(g.deriveIv(1, 8)));
        g.setPassword("queeg");
        g.setSalt(HEX.parseHex("05DEC959ACFF72F7"));
        assertEquals("ed2034e36328830ff09df1e1a07dd357185dac0d4f9eb3d4", HEX.formatHex(g.deriveKey(1000, 24)));

        // the MAC key gives the same HMAC as the JDK's PKCS#12 PBE MAC
        Mac pbe = Mac.getInstance("HmacPBESHA1");
        pbe.init(javax.crypto.SecretKeyFactory.getInstance("PBEWithSHA1AndDESede")
                .generateSecret(new PBEKeySpec("queeg".toCharArray())),
                new PBEParameterSpec(HEX.parseHex("05DEC959ACFF72F7"), 1000));
        Mac hmac = Mac.getInstance("HmacSHA1");
        // A 20-byte MAC key derived with 1000 iterations must give the same HMAC-SHA1 as the JDK's
        // PKCS#12 PBE MAC built from the same password, salt and count.
        hmac.init(new SecretKeySpec(g.deriveMacKey(1000, 20), "HmacSHA1"));
        assertArrayEquals(pbe.doFinal("data".getBytes()), hmac.doFinal("data".getBytes()));
    }

    @Test
    void desEdeBytesAndStreamsWithDigestFilter() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        byte[] shared = "head".getBytes();
        // whole is the 4-byte prefix followed by the 5000 data bytes, 5004 bytes, which the
        // streaming call must treat as one plaintext.
        byte[] whole = new byte[shared.length + data.length];
        System.arraycopy(shared, 0, whole, 0, shared.length);
        System.arraycopy(data, 0, whole, shared.length, data.length);

        byte[] ct = DesEdeCrypto.encryptDesEde(whole, KEY24, IV);
        assertArrayEquals(jce("DESede/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, KEY24, whole), ct);
        assertArrayEquals(whole, DesEdeCrypto.decryptDesEde(ct, KEY24, IV));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Sha1Digest sha = new Sha1Digest();
        // The prefix and the stream must encrypt as one message; the SHA-1 filter sees the whole
        // plaintext, and the null entry in the filter array is passed over.
        DesEdeCrypto.encryptStream(shared, new ByteArrayInputStream(data), out, KEY24, IV, new StreamFilter[] {sha, null});
        assertArrayEquals(ct, out.toByteArray());
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(whole), sha.getHash());

        // no shared prefix
        out.reset();
        DesEdeCrypto.encryptStream(new byte[0], new ByteArrayInputStream(data), out, KEY24, IV, new StreamFilter[0]);
        assertArrayEquals(DesEdeCrypto.encryptDesEde(data, KEY24, IV), out.toByteArray());

        ByteArrayOutputStream back = new ByteArrayOutputStream();
        DesEdeCrypto.decryptStream(new ByteArrayInputStream(ct), back, KEY24, IV);
        assertArrayEquals(whole, back.toByteArray());
    }

    @Test
    void tripleDesTransformsBothDirectionsAgainstJce() throws Exception {
        byte[] data = "twenty-one bytes long".getBytes();
        byte[] ct = jce("DESede/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, KEY24, data);
        // RoundKeyCipher decrypts for 3 and 4, TripleDesMode encrypts for 3 and 4
        assertArrayEquals(ct, run(new RoundKeyCipher(KEY24, IV, 2, 1, 0), data));
        assertArrayEquals(data, run(new RoundKeyCipher(KEY24, IV, 4, 1, 0), ct));
        assertArrayEquals(ct, run(new TripleDesMode(KEY24, IV, 4, 1, 0), data));
        assertArrayEquals(data, run(new TripleDesMode(KEY24, IV, 2, 1, 0), ct));

        // a 16-byte key uses K1 again as K3
        byte[] key16 = Arrays.copyOf(KEY24, 16);
        // Builds K1 K2 K1 as a 24-byte key, so the JCE result stands for what both classes must do
        // with the 16-byte key.
        byte[] k1k2k1 = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, k1k2k1, 16, 8);
        byte[] cbc = jce("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, k1k2k1, Arrays.copyOf(data, 16));
        assertArrayEquals(cbc, run(new TripleDesMode(key16, IV, 4, 0, 0), Arrays.copyOf(data, 16)));
        assertArrayEquals(cbc, run(new RoundKeyCipher(key16, IV, 2, 0, 0), Arrays.copyOf(data, 16)));

        // With a fourth argument of 0, the 21-byte input is not a multiple of 8 and is rejected;
        // decrypting 16 bytes cut from the 24-byte ciphertext with 1 is rejected too.
        assertThrows(CryptoException.class, () -> run(new RoundKeyCipher(KEY24, IV, 2, 0, 0), data));
        assertThrows(CryptoException.class, () -> run(new RoundKeyCipher(KEY24, IV, 4, 1, 0), Arrays.copyOf(ct, 16)));
    }

    @Test
    void singleDesBlock() throws Exception {
        KeyedCipherStream des = new KeyedCipherStream(HEX.parseHex("0123456789abcdef"), null, 1, 0, 0);
        // With no IV, one 8-byte block under a single 8-byte key must give this known ciphertext.
        assertEquals("3fa40e8a984d4815", HEX.formatHex(run(des, "Now is t".getBytes())));
    }

    @Test
    void aesGcmRoundTripAndTagCheck() throws Exception {
        byte[] key = HEX.parseHex("feffe9928665731c6d6a8f9467308308feffe9928665731c6d6a8f9467308308");
        byte[] iv = HEX.parseHex("cafebabefacedbaddecaf888");
        byte[] aad = HEX.parseHex("feedfacedeadbeeffeedfacedeadbeefabaddad2");
        byte[] pt = HEX.parseHex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
                + "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
        AesCipherFactory f = new AesCipherFactory();
        // The tag is read from the encryptor after run has called doFinal, so it is available only
        // after the last data.
        EncryptCipher enc = (EncryptCipher) f.newEncryptor(key, iv, aad);
        byte[] ct = run(enc, pt);
        assertEquals("76fc6ece0f4e1768cddf8853bb2d551b", HEX.formatHex(enc.getTag()));

        assertArrayEquals(pt, run(f.newDecryptor(key, iv, aad, enc.getTag()), ct));
        ct[3] ^= 1;
        // Flipping one ciphertext bit must make the decryptor reject the input against the tag.
        assertThrows(CryptoException.class, () -> run(f.newDecryptor(key, iv, aad, enc.getTag()), ct));
        assertThrows(CryptoException.class, () -> f.setKey(new byte[16]));
        // A 5-byte key and an empty IV must each be refused when the cipher is created.
        assertThrows(CryptoException.class, () -> f.newEncryptor(new byte[5], iv, aad));
        assertThrows(CryptoException.class, () -> f.newDecryptor(key, new byte[0], aad, enc.getTag()));
    }
}
