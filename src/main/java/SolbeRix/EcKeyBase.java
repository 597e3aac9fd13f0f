/*
 * Holds an elliptic-curve key whose fields package code fills in under either naming. initialize,
 * which setAlgorithm also runs, copies each known value to its twin and builds JDK keys through
 * the EC KeyFactory. decodePublicPoint turns a SEC1 point into an ECPoint and recovers y from x
 * with sqrtMod for compressed forms. encodeParameters writes a curve's explicit ECParameters with
 * DerParser.
 */
package SolbeRix;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

/**
 * An EC key in two vocabularies, kept in step by initialize: parameters, privateValue and
 * publicPoint; curve, affineX, affineY and order. initialize also makes the JDK keys.
 */
abstract class EcKeyBase
{
    /**
     * Equal to curve after initialize; when both are set beforehand, parameters wins.
     */
    ECParameterSpec parameters;
    BigInteger privateValue;
    ECPoint publicPoint;

    ECParameterSpec curve;
    BigInteger affineX;
    BigInteger affineY;
    BigInteger order;

    private String algorithm;
    private PrivateKey privateKey;
    private PublicKey publicKey;

    protected EcKeyBase()
    {
    }

    public void setAlgorithm(String algorithm)
    {
        // Runs initialize, so the keys are built from whatever fields are set at that moment.
        initialize(algorithm);
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    /** The public key, or null when the point is not known. */
    public PublicKey getPublicKey()
    {
        return publicKey;
    }

    /** Brings both vocabularies in step and makes the JDK keys. */
    public void initialize(String algorithm)
    {
        this.algorithm = algorithm;
        // parameters takes curve only when it is missing; curve is then overwritten, so a
        // different curve set earlier is dropped.
        if (parameters == null)
        {
            parameters = curve;
        }
        curve = parameters;
        // An existing publicPoint wins over affineX/affineY; otherwise the point is built from
        // them, and either way the coordinates are copied back from it.
        if (publicPoint == null && affineX != null)
        {
            publicPoint = new ECPoint(affineX, affineY);
        }
        if (publicPoint != null)
        {
            affineX = publicPoint.getAffineX();
            affineY = publicPoint.getAffineY();
        }
        if (order == null && parameters != null)
        {
            order = parameters.getOrder();
        }
        try
        {
            KeyFactory kf = KeyFactory.getInstance("EC");
            // Each key is made only when its value is known; a null parameters makes the spec
            // constructor throw, and that is reported as KeyFormatException.
            if (privateValue != null)
            {
                privateKey = kf.generatePrivate(new ECPrivateKeySpec(privateValue, parameters));
            }
            if (publicPoint != null)
            {
                publicKey = kf.generatePublic(new ECPublicKeySpec(publicPoint, parameters));
            }
        }
        catch (Exception e)
        {
            throw new KeyFormatException(0, "Bad EC key: " + e.getMessage(), e);
        }
    }

    protected ECParameterSpec parametersForCurve(String name)
    {
        return EcCurves.forName(name);
    }

    /** A SEC1 point (04, 02 or 03 form) on the named curve, or on parameters without a name. */
    protected ECPoint decodePublicPoint(byte[] sec1, String curveName)
    {
        ECParameterSpec spec = curveName != null ? EcCurves.forName(curveName) : parameters;
        // size is the number of bytes per coordinate, the field size in bits rounded up: 256 bits
        // give 32 and 521 give 66.
        int size = (spec.getCurve().getField().getFieldSize() + 7) / 8;
        byte[] x = new byte[size];
        // Form 04 holds X then Y, size bytes each; forms 02 and 03 hold only X.
        if (sec1[0] == 4)
        {
            byte[] y = new byte[size];
            EcUtil.splitPoint(sec1, x, y);
            return new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
        }
        if (sec1[0] != 2 && sec1[0] != 3)
        {
            throw new KeyFormatException(0, "Unknown point form " + sec1[0]);
        }
        System.arraycopy(sec1, 1, x, 0, size);
        BigInteger p = ((ECFieldFp) spec.getCurve().getField()).getP();
        BigInteger bx = new BigInteger(1, x);
        // rhs is y squared, from the curve equation y^2 = x^3 + ax + b mod p; only prime-field
        // curves pass the ECFieldFp cast above.
        BigInteger rhs = bx.pow(3).add(spec.getCurve().getA().multiply(bx)).add(spec.getCurve().getB()).mod(p);
        BigInteger y = sqrtMod(rhs, p);
        // The roots y and p - y differ in parity because p is odd; 02 picks the even root and 03
        // the odd one.
        if (y.testBit(0) != (sec1[0] == 3))
        {
            y = p.subtract(y);
        }
        return new ECPoint(bx, y);
    }

    /** A square root mod the odd prime p: one power when p = 3 mod 4, else Tonelli-Shanks. */
    private static BigInteger sqrtMod(BigInteger a, BigInteger p)
    {
        BigInteger one = BigInteger.ONE;
        BigInteger two = BigInteger.TWO;
        // When p = 3 mod 4 the root is a^((p+1)/4): for p = 7 and a = 2 this gives 2^2 = 4, and
        // 4^2 = 16 = 2 mod 7.
        if (p.testBit(1))
        {
            return a.modPow(p.add(one).shiftRight(2), p);
        }
        // Writes p - 1 as q * 2^s with q odd; p = 13 gives q = 3 and s = 2.
        BigInteger q = p.subtract(one);
        int s = q.getLowestSetBit();
        q = q.shiftRight(s);
        BigInteger z = two;
        // Takes the first non-square z from 2 upward, tested by Euler's criterion.
        while (z.modPow(p.subtract(one).shiftRight(1), p).equals(one))
        {
            z = z.add(one);
        }
        BigInteger c = z.modPow(q, p);
        BigInteger r = a.modPow(q.add(one).shiftRight(1), p);
        BigInteger t = a.modPow(q, p);
        int m = s;
        // For p = 13 and a = 10 the start values are c = 8, r = 9, t = 12; one pass gives i = 1, b
        // = 8, r = 7, t = 1, and 7^2 = 49 = 10 mod 13.
        while (!t.equals(one))
        {
            int i = 0;
            for (BigInteger t2 = t; !t2.equals(one); t2 = t2.multiply(t2).mod(p))
            {
                i++;
            }
            BigInteger b = c.modPow(one.shiftLeft(m - i - 1), p);
            r = r.multiply(b).mod(p);
            c = b.multiply(b).mod(p);
            t = t.multiply(c).mod(p);
            m = i;
        }
        return r;
    }

    /** Explicit ECParameters (prime field, uncompressed base point) in DER. */
    static byte[] encodeParameters(ECParameterSpec spec)
    {
        int size = (spec.getCurve().getField().getFieldSize() + 7) / 8;
        DerParser w = new DerParser();
        // Nested begin/end pairs build SEQUENCE { version 1, fieldID, curve, base, order, cofactor
        // }; tag 2 is INTEGER, 4 is OCTET STRING and 3 is BIT STRING.
        w.beginSequence();
        // toByteArray gives minimal two's complement and adds a leading zero when the top bit is
        // set, as a DER INTEGER needs.
        w.writeTagged(BigInteger.ONE.toByteArray(), 2);
        w.beginSequence();
        w.writeString("1.2.840.10045.1.1");
        w.writeTagged(((ECFieldFp) spec.getCurve().getField()).getP().toByteArray(), 2);
        w.endSequence();
        w.beginSequence();
        w.writeTagged(PgpUtil.fixedWidth(spec.getCurve().getA(), size), 4);
        w.writeTagged(PgpUtil.fixedWidth(spec.getCurve().getB(), size), 4);
        byte[] seed = spec.getCurve().getSeed();
        if (seed != null)
        {
            // The leading zero byte is the BIT STRING's unused-bits count.
            byte[] bits = new byte[seed.length + 1];
            System.arraycopy(seed, 0, bits, 1, seed.length);
            w.writeTagged(bits, 3);
        }
        w.endSequence();
        // The base point is uncompressed, 04 || X || Y, which makes 65 bytes for a 32-byte field.
        byte[] g = new byte[1 + 2 * size];
        g[0] = 4;
        System.arraycopy(PgpUtil.fixedWidth(spec.getGenerator().getAffineX(), size), 0, g, 1, size);
        System.arraycopy(PgpUtil.fixedWidth(spec.getGenerator().getAffineY(), size), 0, g, 1 + size, size);
        w.writeTagged(g, 4);
        w.writeTagged(spec.getOrder().toByteArray(), 2);
        w.writeTagged(BigInteger.valueOf(spec.getCofactor()).toByteArray(), 2);
        w.endSequence();
        return w.toByteArray();
    }
}
