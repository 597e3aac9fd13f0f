/*
 * Parses the part of a secret key packet that follows the public key. It keeps the protection
 * settings and the still-encrypted secret bytes, and turns them into key material only when asked.
 * getSecretMpis decrypts those bytes with a key derived from the passphrase, verifies the check
 * value and splits out the MPIs. getPrivateKey then builds a java.security key from them together
 * with the public MPIs.
 */
package SolbeRix;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Arrays;
import java.util.Vector;

/**
 * Secret key packet (tag 5): the public key, then the secret MPIs, in the clear (usage 0) or
 * encrypted with a key derived from the passphrase (usage 254 with SHA-1 check, 255 with a sum).
 */
class SecretKeyPacket extends PublicKeyPacket
{
    private int s2kUsage;
    private int cipher;
    private StringToKey s2k;
    private byte[] iv;
    private byte[] secretData;

    public SecretKeyPacket()
    {
        setPacketTag(5);
    }

    @Override
    protected void decodeBody()
    {
        super.decodeBody();
        // The secret part starts where the public key fields end. A body with nothing past them
        // leaves secretData null, and getSecretMpis then reports that no secret material is held.
        readPosition = getPublicKeyLength();
        if (readPosition >= getBody().length)
        {
            return;
        }
        s2kUsage = readInt(1);
        // These are cleared first so that decoding again keeps nothing from an earlier body. Usage
        // 0 leaves cipher at 0 and the data unencrypted.
        cipher = 0;
        s2k = null;
        if (s2kUsage == 254 || s2kUsage == 255)
        {
            // With usage 254 or 255, a cipher octet and a string-to-key specifier follow the usage
            // octet; StringToKey reads the specifier from this packet's position.
            cipher = readInt(1);
            s2k = new StringToKey();
            s2k.read(this);
        }
        else if (s2kUsage != 0)
        {
            // legacy: the usage octet is the cipher, the key the MD5 of the passphrase
            cipher = s2kUsage;
            s2k = new StringToKey();
            s2k.type = 0;
            s2k.hashAlgorithm = 1;
        }
        if (cipher != 0)
        {
            ByteBuffer b = new ByteBuffer();
            readBytes(b, CfbCipher.blockBytes(cipher));
            iv = b.getBytes();
        }
        // Everything after the IV is kept as it is until a passphrase is given: the encrypted MPIs
        // together with their check value.
        secretData = Arrays.copyOfRange(getBody(), readPosition, getBody().length);
        readPosition = getBody().length;
    }

    /** Whether a passphrase is needed to read the secret key. */
    public boolean isProtected()
    {
        ensureDecoded();
        return cipher != 0;
    }

    /**
     * The secret MPIs in order, decrypted with the passphrase; PgpException 131 when the
     * passphrase is wrong.
     */
    public Vector getSecretMpis(String passphrase)
    {
        ensureDecoded();
        if (secretData == null)
        {
            throw new PgpException(130, "The key holds no secret key material.");
        }
        byte[] plain = secretData;
        if (cipher != 0)
        {
            // The cipher sets the key length, and the IV stored at decode time starts the CFB
            // decryption of the whole secret block.
            byte[] key = s2k.deriveKey(passphrase, CfbCipher.keyBytes(cipher));
            CfbCipher cfb = new CfbCipher(cipher, key, key.length, false);
            cfb.init(iv);
            plain = cfb.process(secretData, secretData.length);
        }
        // Usage 254 ends the plain data with a 20-byte SHA-1 digest, and any other usage ends it
        // with a 2-byte sum. A block shorter than its check value is rejected.
        int checkLength = (s2kUsage == 254) ? 20 : 2;
        if (plain.length < checkLength)
        {
            throw new PgpException(131, "Invalid passphrase or damaged secret key.");
        }
        int n = plain.length - checkLength;
        byte[] check;
        if (s2kUsage == 254)
        {
            ByteBuffer sha = new ByteBuffer();
            Digest digest = PgpUtil.createDigest(2);
            PgpUtil.update(digest, plain, n);
            PgpUtil.finish(digest, sha);
            check = sha.getBytes();
        }
        else
        {
            // Example: plain MPI bytes 0x01 0xFF add up to 256, so the expected check is 0x01
            // 0x00. Only the low 16 bits of the sum are compared.
            int sum = 0;
            for (int i = 0; i < n; i++)
            {
                sum += plain[i] & 0xFF;
            }
            check = new byte[] { (byte)(sum >> 8), (byte)sum };
        }
        // A wrong passphrase decrypts to noise, so a mismatching check gives the same 131 error as
        // damaged data.
        if (!Arrays.equals(check, Arrays.copyOfRange(plain, n, plain.length)))
        {
            throw new PgpException(131, "Invalid passphrase or damaged secret key.");
        }
        Vector result = new Vector();
        int p = 0;
        // Each MPI is a 2-byte bit count followed by its bytes, rounded up: 1023 bits take 128
        // bytes and 9 bits take 2. An MPI that would reach past n is rejected.
        while (p + 2 <= n)
        {
            int bytes = (PgpUtil.bytesToInt(plain, p, 2) + 7) / 8;
            if (p + 2 + bytes > n)
            {
                throw new PgpException(131, "Invalid passphrase or damaged secret key.");
            }
            result.add(Arrays.copyOfRange(plain, p + 2, p + 2 + bytes));
            p += 2 + bytes;
        }
        return result;
    }

    /** The secret key as a java.security.PrivateKey, unlocked with the passphrase. */
    public Object getPrivateKey(String passphrase)
    {
        Vector s = getSecretMpis(passphrase);
        try
        {
            switch (getAlgorithm())
            {
                case 1: case 2: case 3:
                {
                    // The spec is completed from d, p and q: the CRT exponents are d mod (p-1) and
                    // d mod (q-1), and the coefficient is the inverse of q mod p. The first two
                    // public MPIs are passed as the modulus and the public exponent.
                    BigInteger n = mpi(0), e = mpi(1);
                    BigInteger d = big(s, 0), p = big(s, 1), q = big(s, 2);
                    return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(n, e, d, p, q,
                        d.mod(p.subtract(BigInteger.ONE)), d.mod(q.subtract(BigInteger.ONE)), q.modInverse(p)));
                }
                case 17:
                    return KeyFactory.getInstance("DSA").generatePrivate(new DSAPrivateKeySpec(big(s, 0), mpi(0), mpi(1), mpi(2)));
                case 19:
                    return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(big(s, 0), ecParameters()));
                case 22:
                {
                    // The seed is made 32 bytes wide by fixedWidth, appended after the fixed
                    // header bytes and handed to the key factory as a PKCS#8 encoding.
                    byte[] seed = PgpUtil.fixedWidth(big(s, 0), 32);
                    ByteBuffer pkcs8 = new ByteBuffer();
                    pkcs8.appendAll(new byte[] { 0x30, 0x2e, 0x02, 0x01, 0x00, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x04, 0x22, 0x04, 0x20 });
                    pkcs8.appendAll(seed);
                    return KeyFactory.getInstance("Ed25519").generatePrivate(new PKCS8EncodedKeySpec(pkcs8.getBytes()));
                }
                case 18:
                {
                    // Any curve other than X25519 under this algorithm goes through the same EC
                    // spec as case 19.
                    if (!"X25519".equals(curveName()))
                    {
                        return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(big(s, 0), ecParameters()));
                    }
                    // Curve25519: the MPI holds the scalar in reverse (big-endian) order
                    byte[] big = PgpUtil.fixedWidth(big(s, 0), 32);
                    byte[] scalar = new byte[32];
                    // Example: big[31] becomes scalar[0], and big[0] becomes scalar[31].
                    for (int i = 0; i < 32; i++)
                    {
                        scalar[i] = big[31 - i];
                    }
                    return KeyFactory.getInstance("X25519").generatePrivate(
                        new java.security.spec.XECPrivateKeySpec(java.security.spec.NamedParameterSpec.X25519, scalar));
                }
                default:
                    throw new PgpException(131, "Unsupported secret key algorithm: " + PgpUtil.publicKeyAlgorithmName(getAlgorithm()) + ".");
            }
        }
        catch (GeneralSecurityException e)
        {
            throw new PgpException(e, 131, PgpException.describe(e));
        }
    }

    private static BigInteger big(Vector mpis, int index)
    {
        // Fewer MPIs than the algorithm needs gives the same passphrase-or-damage error. Each
        // MPI's bytes are read as a non-negative BigInteger.
        if (index >= mpis.size())
        {
            throw new PgpException(131, "Invalid passphrase or damaged secret key.");
        }
        return new BigInteger(1, (byte[])mpis.get(index));
    }
}
