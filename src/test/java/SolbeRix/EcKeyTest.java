/*
 * Tests EcKeyDecoder on DER fixtures with a named curve, explicit curve parameters and a
 * compressed public point, and EcPublicKeyImpl built from a curve name and a point. Each decoded
 * key pair is proved usable by signing and verifying with the JDK's SHA256withECDSA, so the
 * decoders must produce keys the JDK accepts.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import org.junit.jupiter.api.Test;

class EcKeyTest {
    /**
     * Returns true only when a signature made with priv verifies under pub, which shows the two
     * keys belong together.
     */
    static boolean signsAndVerifies(PrivateKey priv, PublicKey pub) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(priv);
        s.update("msg".getBytes());
        byte[] sig = s.sign();
        s.initVerify(pub);
        s.update("msg".getBytes());
        return s.verify(sig);
    }

    @Test
    void namedExplicitAndCompressedKeysSign() throws Exception {
        EcKeyDecoder named = new EcKeyDecoder(Asn1Test.resource("p256.der"), "ECDSA");
        assertTrue(signsAndVerifies(named.getPrivateKey(), named.getPublicKey()));

        EcKeyDecoder explicit = new EcKeyDecoder(Asn1Test.resource("p384x.der"), "ECDSA");
        // Only the first 32 hex digits of the private value are compared, and the field size
        // confirms the explicit parameters decode to a 384-bit curve.
        assertEquals("d7dcba1c89f1432418f0cb5b54c90c05", explicit.privateValue.toString(16).substring(0, 32));
        assertEquals(384, explicit.parameters.getCurve().getField().getFieldSize());
        assertTrue(signsAndVerifies(explicit.getPrivateKey(), explicit.getPublicKey()));

        EcKeyDecoder compressed = new EcKeyDecoder(Asn1Test.resource("p256c.der"), "ECDSA");
        // The compressed fixture holds the same key as the named one, so expanding its point must
        // give an equal public point.
        assertEquals(named.publicPoint, compressed.publicPoint);

        // Five bytes that are not a key are rejected with a KeyFormatException carrying its own
        // code.
        KeyFormatException e = assertThrows(KeyFormatException.class,
                () -> new EcKeyDecoder(new byte[] {0x30, 3, 1, 2, 3}, "ECDSA"));
        assertEquals(280, e.getCode());
    }

    @Test
    void publicKeyFromCurveNameAndPoint() throws Exception {
        EcKeyDecoder named = new EcKeyDecoder(Asn1Test.resource("p256.der"), "ECDSA");
        ECPublicKey jdk = (ECPublicKey) named.getPublicKey();
        // The public key is rebuilt from the curve name, the JDK key's point and its order, and
        // must equal the JDK key and verify its signatures.
        EcPublicKeyImpl pub = new EcPublicKeyImpl("secp256r1", jdk.getW(), jdk.getParams().getOrder(), "ECDSA");
        assertEquals(jdk, pub.getPublicKey());
        assertTrue(signsAndVerifies(named.getPrivateKey(), pub.getPublicKey()));
    }
}
