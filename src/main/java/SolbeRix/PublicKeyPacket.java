/*
 * Decodes a public key packet body on first use into version, algorithm, curve OID, MPIs and KDF
 * parameters, then derives the fingerprint, key ID, key size and a java.security key from them.
 * Each public method calls a getter that runs ensureDecoded before it touches mpis or curveOid.
 * The fingerprint hashes the body only up to publicKeyLength, which decodeBody sets to the bytes
 * the public key used. The key ID and summary build on the fingerprint, and getRawKey turns any
 * failure into null.
 */
package SolbeRix;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Vector;

/**
 * Public key packet (tag 6), v3 or v4: RSA (1-3), ElGamal (16), DSA (17), ECDH (18), ECDSA (19)
 * and EdDSA (22). The key material is read from the body; the body itself is written back as read.
 */
class PublicKeyPacket extends Packet
{
    private int keyVersion;
    private int algorithm;
    /** The public MPIs in order (for EC keys the point). */
    protected Vector mpis = new Vector();
    /**
     * Stays empty for non-EC keys, so curveName returns null for them.
     */
    protected byte[] curveOid = emptyBytes;
    /** ECDH: reserved octet, hash and cipher of the key derivation. */
    protected byte[] kdfParameters = emptyBytes;
    /**
     * The count of body bytes read up to the end of the public key; it is the whole body when the
     * version or algorithm is not recognised.
     */
    private int publicKeyLength;

    public PublicKeyPacket()
    {
        setPacketTag(6);
    }

    public int getKeyVersion()
    {
        ensureDecoded();
        return keyVersion;
    }

    public int getAlgorithm()
    {
        ensureDecoded();
        return algorithm;
    }

    /** The number of leading body bytes that hold the public key. */
    public int getPublicKeyLength()
    {
        ensureDecoded();
        return publicKeyLength;
    }

    @Override
    protected void decodeBody()
    {
        // Cleared first so that decoding again does not append to the MPIs of an earlier decode.
        mpis.clear();
        keyVersion = readInt(1);
        // An unknown version stores no MPIs and counts the whole body as the key.
        if (keyVersion != 3 && keyVersion != 4)
        {
            publicKeyLength = getBody().length;
            return;
        }
        // The value is read only to move past it; v3 then has a two-byte field that is skipped the
        // same way.
        readLong();
        if (keyVersion == 3)
        {
            readInt(2);
        }
        algorithm = readInt(1);
        // MPI counts: 2 for RSA (n, e), 3 for 16 and 20, 4 for DSA (p, q, g, y), and one point for
        // the EC algorithms; any other algorithm stores no MPIs and keeps the whole body as the
        // key.
        int count = 0;
        switch (algorithm)
        {
            case 1: case 2: case 3: count = 2; break;
            case 16: case 20: count = 3; break;
            case 17: count = 4; break;
            case 18: case 19: case 22: count = 1; break;
            default:
                publicKeyLength = getBody().length;
                return;
        }
        // EC keys have a one-byte length and the curve OID before the point.
        if (algorithm == 18 || algorithm == 19 || algorithm == 22)
        {
            ByteBuffer oid = new ByteBuffer();
            readBytes(oid, readInt(1));
            curveOid = oid.getBytes();
        }
        for (int i = 0; i < count; i++)
        {
            ByteBuffer mpi = new ByteBuffer();
            readMpi(mpi);
            mpis.add(mpi.getBytes());
        }
        // ECDH has a length-prefixed KDF field after the point.
        if (algorithm == 18)
        {
            // KDF parameters
            ByteBuffer kdf = new ByteBuffer();
            readBytes(kdf, readInt(1));
            kdfParameters = kdf.getBytes();
        }
        // Anything past readPosition is outside the public key and is left out of the fingerprint.
        publicKeyLength = readPosition;
    }

    protected BigInteger mpi(int index)
    {
        // The stored bytes are a magnitude, so signum 1 stops a high first bit from making the
        // number negative.
        return new BigInteger(1, (byte[])mpis.get(index));
    }

    /** The SHA-1 fingerprint of a v4 key (v3: the MD5 of n and e). */
    public byte[] getFingerprint()
    {
        ByteBuffer out = new ByteBuffer();
        Digest digest;
        if (getKeyVersion() == 3)
        {
            digest = PgpUtil.createDigest(1);
            for (int i = 0; i < 2; i++)
            {
                byte[] m = mpi(i).toByteArray();
                // toByteArray adds a 0x00 sign byte when the top bit is set (0x80 becomes 00 80);
                // skipping it hashes only the magnitude bytes.
                int skip = (m.length > 1 && m[0] == 0) ? 1 : 0;
                PgpUtil.updateRange(digest, m, skip, m.length - skip);
            }
        }
        else
        {
            digest = PgpUtil.createDigest(2);
            ByteBuffer head = new ByteBuffer();
            // v4 hashes 0x99, the public key length in two bytes, then that many body bytes; a
            // 269-byte key is prefixed 99 01 0D.
            head.appendByte((byte)0x99);
            writeInt(head, getPublicKeyLength(), 2);
            PgpUtil.update(digest, head.getBytes(), head.length());
            PgpUtil.update(digest, getBody(), getPublicKeyLength());
        }
        PgpUtil.finish(digest, out);
        return out.getBytes();
    }

    /** Appends the 8-byte key ID: v4 the low 8 bytes of the fingerprint, v3 those of n. */
    public void writeKeyId(ByteBuffer out)
    {
        byte[] id;
        if (getKeyVersion() == 3)
        {
            byte[] n = (byte[])mpis.get(0);
            // v3 takes the last 8 bytes of the modulus as stored.
            id = Arrays.copyOfRange(n, n.length - 8, n.length);
        }
        else
        {
            byte[] fp = getFingerprint();
            // For a 20-byte SHA-1 fingerprint this copies bytes 12 to 19.
            id = Arrays.copyOfRange(fp, fp.length - 8, fp.length);
        }
        out.append(id, 8);
    }

    /** The key ID as 16 capital hex digits. */
    public String getKeyIdHex()
    {
        ByteBuffer id = new ByteBuffer();
        writeKeyId(id);
        ByteBuffer hex = new ByteBuffer();
        PgpUtil.toHex(id.getBytes(), 8, hex);
        return hex.getString();
    }

    /** The size of the key in bits (modulus, prime or curve). */
    public int getKeySize()
    {
        switch (getAlgorithm())
        {
            case 1: case 2: case 3: case 16: case 20: case 17:
                // The first MPI is the RSA modulus or the prime, and its bit length is the size.
                return mpi(0).bitLength();
            default:
                String curve = curveName();
                // EC sizes come from the curve name: 384 and 521 for those two curves, 256 for
                // every other known curve, and 0 when the OID is unknown.
                return curve == null ? 0 : curve.equals("secp384r1") ? 384 : curve.equals("secp521r1") ? 521 : 256;
        }
    }

    protected String curveName()
    {
        // The OID bytes are read as one unsigned number in capital hex and matched against the
        // OIDs of the five supported curves.
        String hex = new BigInteger(1, curveOid).toString(16).toUpperCase();
        switch (hex)
        {
            case "2A8648CE3D030107": return "secp256r1";
            case "2B81040022": return "secp384r1";
            case "2B81040023": return "secp521r1";
            case "2B06010401DA470F01": return "Ed25519";
            case "2B060104019755010501": return "X25519";
            default: return null;
        }
    }

    protected ECParameterSpec ecParameters() throws GeneralSecurityException
    {
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        // Gets the named curve's domain parameters from the JCA for an ECPublicKeySpec.
        params.init(new ECGenParameterSpec(curveName()));
        return params.getParameterSpec(ECParameterSpec.class);
    }

    /** The key as a java.security.PublicKey, or null for an algorithm that cannot verify here. */
    public Object getRawKey()
    {
        try
        {
            switch (getAlgorithm())
            {
                case 1: case 2: case 3:
                    return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(mpi(0), mpi(1)));
                case 17:
                    // DSAPublicKeySpec takes y, p, q, g, while the packet stores p, q, g, y, so
                    // the indexes are 3, 0, 1, 2.
                    return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(mpi(3), mpi(0), mpi(1), mpi(2)));
                case 18: case 19:
                    return pointKey((byte[])mpis.get(0));
                case 22:
                {
                    byte[] point = (byte[])mpis.get(0);
                    ByteBuffer x509 = new ByteBuffer();
                    // The Ed25519 key is built through X509EncodedKeySpec: a fixed encoding prefix
                    // followed by the 32 key bytes after the point's first byte.
                    x509.appendAll(new byte[] { 0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00 });
                    x509.append(Arrays.copyOfRange(point, 1, 33), 32);
                    return KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(x509.getBytes()));
                }
                default:
                    return null;
            }
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            // Any provider or spec error, or an MPI index out of range, gives null instead of an
            // exception.
            return null;
        }
    }

    /** A point on the key's curve as a public key: Curve25519 0x40 and u little-endian, else 0x04, x and y. */
    protected PublicKey pointKey(byte[] point) throws GeneralSecurityException
    {
        if ("X25519".equals(curveName()))
        {
            byte[] u = new byte[32];
            // Copies point bytes 32 down to 1 into u, which turns the little-endian u into the
            // big-endian order BigInteger reads; for a 33-byte point, u[0] is point[32] and u[31]
            // is point[1].
            for (int i = 0; i < 32 && i + 1 < point.length; i++)
            {
                u[i] = point[32 - i];
            }
            return KeyFactory.getInstance("X25519").generatePublic(
                new java.security.spec.XECPublicKeySpec(java.security.spec.NamedParameterSpec.X25519, new BigInteger(1, u)));
        }
        // On other curves, x and y split the bytes after the first one equally; a 65-byte
        // secp256r1 point gives n = 32, x from bytes 1 to 32 and y from 33 to 64.
        int n = (point.length - 1) / 2;
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(point, 1, 1 + n)),
            new BigInteger(1, Arrays.copyOfRange(point, 1 + n, point.length)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, ecParameters()));
    }

    @Override
    public String getSummary()
    {
        // Only recognised versions have an algorithm, size and key ID to add.
        if (getKeyVersion() != 3 && getKeyVersion() != 4)
        {
            return super.getSummary();
        }
        return super.getSummary() + ", " + PgpUtil.publicKeyAlgorithmName(getAlgorithm()) + " " + getKeySize() + " bits, key ID " + getKeyIdHex();
    }
}
