/*
 * Builds and parses the packet that carries a session key encrypted to one recipient's public key.
 * To send, the caller sets the cipher octet and session key, encrypt fills in the key ID,
 * algorithm and encrypted values, and encodeBody writes version 3, the key ID, the algorithm and
 * those values. To receive, decodeBody reads the same fields back, and decrypt recovers the plain
 * value, checks its 16-bit sum and splits it into cipher octet and session key. The encrypted list
 * holds one value for RSA and two for ElGamal and ECDH, where the ECDH second value is a
 * length-prefixed wrapped key rather than an MPI.
 */
package SolbeRix;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.XECPublicKey;
import java.util.Arrays;
import java.util.Vector;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.ElGamalEngine;
import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.ElGamalPrivateKeyParameters;
import org.bouncycastle.crypto.params.ElGamalPublicKeyParameters;

/**
 * Public-key encrypted session key packet (tag 1, version 3): the recipient's key ID and
 * algorithm and the encrypted value, which is the cipher octet, the session key and its 16-bit
 * sum. RSA, ElGamal and ECDH keys (Curve25519, P-256, P-384, P-521) encrypt and decrypt here.
 */
class PublicKeyEncryptedPacket extends Packet
{
    /**
     * The recipient key ID; encodeBody copies its bytes out verbatim.
     */
    private ByteBuffer keyId = new ByteBuffer();
    /**
     * Defaults to 1 until encrypt or decodeBody replaces it; it picks the branch taken in encrypt,
     * decrypt and both body codecs.
     */
    private int publicKeyAlgorithm = 1;
    /**
     * Byte arrays of the encrypted values in packet order; decodeBody reads at most two.
     */
    private Vector encrypted = new Vector();
    /**
     * Never read from the packet body: it is known only after setSymmetricAlgorithm or a
     * successful decrypt.
     */
    private byte symmetricAlgorithm;
    private ByteBuffer sessionKey = new ByteBuffer();

    public PublicKeyEncryptedPacket()
    {
        setPacketTag(1);
    }

    public byte[] getKeyId()
    {
        ensureDecoded();
        return keyId.getData();
    }

    public int getPublicKeyAlgorithm()
    {
        ensureDecoded();
        return publicKeyAlgorithm;
    }

    public byte getSymmetricAlgorithm()
    {
        return symmetricAlgorithm;
    }

    public void setSymmetricAlgorithm(byte algorithm)
    {
        symmetricAlgorithm = algorithm;
    }

    public byte[] getSessionKey()
    {
        return sessionKey.getData();
    }

    public int getSessionKeyLength()
    {
        return sessionKey.length();
    }

    public void setSessionKey(byte[] key, int length)
    {
        sessionKey.set(key, length);
    }

    /** Encrypts the session key to the key packet and takes its ID and algorithm. */
    public void encrypt(PublicKeyPacket key)
    {
        // Key ID and algorithm come from the recipient key, so the encoded packet names that key.
        ByteBuffer id = new ByteBuffer();
        key.writeKeyId(id);
        keyId.assign(id);
        publicKeyAlgorithm = key.getAlgorithm();
        try
        {
            // Clearing first stops a repeated encrypt from leaving stale values ahead of the new
            // ones.
            encrypted.clear();
            // ECDH is used only when the key packet carries a JCA key; algorithm 18 without one
            // falls through to the unsupported error below.
            if (publicKeyAlgorithm == 18 && key.getRawKey() != null)
            {
                // A NIST curve key implements ECKey; any other raw key is treated as Curve25519.
                boolean nist = key.getRawKey() instanceof ECKey;
                KeyPairGenerator generator = KeyPairGenerator.getInstance(nist ? "EC" : "X25519");
                if (nist)
                {
                    // The ephemeral key takes the recipient's curve parameters so that the
                    // agreement in ecdhKey can pair them.
                    generator.initialize(((ECKey)key.getRawKey()).getParams());
                }
                KeyPair ephemeral = generator.generateKeyPair();
                // 33 bytes hold the 0x40 prefix and the 32-byte Curve25519 point; the NIST branch
                // replaces this array.
                byte[] point = new byte[33];
                if (nist)
                {
                    // 0x04, x and y: the end of the X.509 encoding, as long as the recipient's point
                    byte[] x509 = ephemeral.getPublic().getEncoded();
                    // For example, a P-256 recipient point of 65 bytes (0x04, 32-byte x, 32-byte
                    // y) takes the last 65 bytes of the encoding.
                    point = Arrays.copyOfRange(x509, x509.length - ((byte[])key.mpis.get(0)).length, x509.length);
                }
                else
                {
                    // BigInteger gives u big-endian, possibly with a leading sign byte or fewer
                    // than 32 bytes; the loop copies it reversed, as little-endian after the
                    // prefix, leaving missing high bytes zero and skipping a 33rd sign byte.
                    byte[] u = ((XECPublicKey)ephemeral.getPublic()).getU().toByteArray();
                    point[0] = 0x40;
                    for (int i = 0; i < 32 && i < u.length; i++)
                    {
                        point[1 + i] = u[u.length - 1 - i];
                    }
                }
                // AES key wrap needs input in whole 8-byte blocks, hence the padding below.
                Cipher wrap = Cipher.getInstance("AESWrap");
                wrap.init(Cipher.ENCRYPT_MODE, ecdhKey(key, ephemeral.getPrivate(), (PublicKey)key.getRawKey()));
                byte[] m = plainValue();
                // Always 1 to 8 pad bytes, each holding the count. For example, AES-128 gives
                // 1+16+2=19 bytes, 19 % 8 = 3, so 5 bytes of 5 are added, making 24.
                int pad = 8 - m.length % 8;
                ByteBuffer padded = new ByteBuffer();
                padded.appendAll(m);
                for (int i = 0; i < pad; i++)
                {
                    padded.appendByte((byte)pad);
                }
                // The order matters: encodeBody writes the point as an MPI and the wrapped key
                // with a one-byte length.
                encrypted.add(point);
                encrypted.add(wrap.doFinal(padded.getBytes()));
            }
            else if (publicKeyAlgorithm >= 1 && publicKeyAlgorithm <= 3)
            {
                // Algorithms 1 to 3 all encrypt the plain value with RSA under PKCS#1 v1.5
                // padding.
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, (PublicKey)key.getRawKey());
                encrypted.add(rsa.doFinal(plainValue()));
            }
            else if (publicKeyAlgorithm == 16)
            {
                // EME-PKCS1-v1_5 under ElGamal (p, g, y): two values of the length of p
                PKCS1Encoding elGamal = new PKCS1Encoding(new ElGamalEngine());
                elGamal.init(true, new ElGamalPublicKeyParameters(key.mpi(2), new ElGamalParameters(key.mpi(0), key.mpi(1))));
                byte[] m = plainValue();
                byte[] c = elGamal.processBlock(m, 0, m.length);
                // Each half becomes its own value, which encodeBody writes as a separate MPI.
                encrypted.add(Arrays.copyOf(c, c.length / 2));
                encrypted.add(Arrays.copyOfRange(c, c.length / 2, c.length));
            }
            else
            {
                // Any other algorithm, including 18 without a JCA key, is rejected with code 123.
                throw new PgpException(123, "Unsupported encryption algorithm: " + PgpUtil.publicKeyAlgorithmName(publicKeyAlgorithm) + ".");
            }
        }
        catch (GeneralSecurityException | InvalidCipherTextException e)
        {
            // Provider failures are rethrown under the same code, with a description of the cause.
            throw new PgpException(e, 123, PgpException.describe(e));
        }
        setModified();
    }

    /**
     * The ECDH key-encryption key (RFC 6637): a hash of the shared secret and the parameters
     * (curve, algorithm, KDF, "Anonymous Sender", fingerprint).
     */
    private static SecretKeySpec ecdhKey(PublicKeyPacket key, PrivateKey own, PublicKey other) throws GeneralSecurityException
    {
        // The agreement type follows the other party's key (ECKey means NIST ECDH, anything else
        // X25519), so own must be on the same curve.
        KeyAgreement agreement = KeyAgreement.getInstance(other instanceof ECKey ? "ECDH" : "X25519");
        agreement.init(own);
        agreement.doPhase(other, true);
        byte[] shared = agreement.generateSecret();
        // At least three bytes are needed because kdf[1] picks the hash and kdf[2] the AES key
        // size.
        byte[] kdf = key.kdfParameters;
        if (kdf.length < 3)
        {
            throw new PgpException(130, "Invalid ECDH key parameters.");
        }
        Digest digest = PgpUtil.createDigest(kdf[1]);
        ByteBuffer input = new ByteBuffer();
        // A single KDF round with counter 1: the AES key is the leading bytes of that one digest,
        // for example the first 16 of a 32-byte hash when keyBytes gives 16.
        input.appendAll(new byte[] { 0, 0, 0, 1 });
        input.appendAll(shared);
        input.appendByte((byte)key.curveOid.length);
        input.appendAll(key.curveOid);
        // Algorithm 18 is fixed here because only ECDH reaches this method.
        input.appendByte((byte)18);
        input.appendByte((byte)kdf.length);
        input.appendAll(kdf);
        // This 20-character text, including its four trailing spaces, is hashed as it stands, so
        // its exact spacing matters.
        input.appendString("Anonymous Sender    ");
        // encrypt and decrypt both pass the recipient key packet, so both sides hash the same
        // fingerprint and derive the same key.
        input.appendAll(key.getFingerprint());
        PgpUtil.update(digest, input.getBytes(), input.length());
        ByteBuffer hash = new ByteBuffer();
        PgpUtil.finish(digest, hash);
        return new SecretKeySpec(Arrays.copyOf(hash.getBytes(), CfbCipher.keyBytes(kdf[2])), "AES");
    }

    /** Decrypts the session key with the secret key and sets the key and the cipher. */
    public void decrypt(SecretKeyPacket key, String passphrase)
    {
        // The algorithm and values must be parsed before a branch can be chosen.
        ensureDecoded();
        byte[] m;
        try
        {
            // Each branch also checks the value count it needs; a mismatch falls through to the
            // unsupported error.
            if (publicKeyAlgorithm == 18 && encrypted.size() == 2)
            {
                // The first value is the sender's ephemeral point, which pointKey turns into a key
                // for the agreement.
                PublicKey ephemeral = key.pointKey((byte[])encrypted.get(0));
                Cipher wrap = Cipher.getInstance("AESWrap");
                wrap.init(Cipher.DECRYPT_MODE, ecdhKey(key, (PrivateKey)key.getPrivateKey(passphrase), ephemeral));
                byte[] padded = wrap.doFinal((byte[])encrypted.get(1));
                // The last byte is the pad count: 24 bytes ending in 5 leave 19. Math.max keeps
                // the length from going below zero when the count exceeds the data.
                int pad = padded.length == 0 ? 0 : padded[padded.length - 1];
                m = Arrays.copyOf(padded, Math.max(0, padded.length - pad));
            }
            else if (publicKeyAlgorithm >= 1 && publicKeyAlgorithm <= 3 && !encrypted.isEmpty())
            {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, (PrivateKey)key.getPrivateKey(passphrase));
                m = rsa.doFinal((byte[])encrypted.get(0));
            }
            else if (publicKeyAlgorithm == 16 && encrypted.size() == 2)
            {
                PKCS1Encoding elGamal = new PKCS1Encoding(new ElGamalEngine());
                // The first secret MPI is read as an unsigned number and used as the private
                // exponent.
                elGamal.init(false, new ElGamalPrivateKeyParameters(new BigInteger(1, (byte[])key.getSecretMpis(passphrase).get(0)),
                    new ElGamalParameters(key.mpi(0), key.mpi(1))));
                // The values are left-padded to the byte width of p before joining; a 2048-bit p
                // gives 256 bytes each, 512 in all.
                int width = (key.mpi(0).bitLength() + 7) / 8;
                ByteBuffer c = new ByteBuffer();
                c.appendAll(PgpUtil.fixedWidth(new BigInteger(1, (byte[])encrypted.get(0)), width));
                c.appendAll(PgpUtil.fixedWidth(new BigInteger(1, (byte[])encrypted.get(1)), width));
                m = elGamal.processBlock(c.getBytes(), 0, c.length());
            }
            else
            {
                // Decryption failures use code 130, unlike the 123 used in encrypt.
                throw new PgpException(130, "Unsupported encryption algorithm: " + PgpUtil.publicKeyAlgorithmName(publicKeyAlgorithm) + ".");
            }
        }
        catch (GeneralSecurityException | InvalidCipherTextException e)
        {
            // Provider errors, such as a wrong key or bad padding, get the same generic message as
            // a failed sum check.
            throw new PgpException(e, 130, "The session key could not be decrypted.");
        }
        // The sum covers only the session key, bytes 1 to length-3. For m = [9, 1, 2, s1, s2],
        // bytes 1 and 2 give 3, which must match the trailing two bytes.
        int sum = 0;
        for (int i = 1; i < m.length - 2; i++)
        {
            sum += m[i] & 0xFF;
        }
        // Fewer than three bytes cannot hold the cipher octet and the sum; in that case the loop
        // above ran zero times.
        if (m.length < 3 || (sum & 0xFFFF) != PgpUtil.bytesToInt(m, m.length - 2, 2))
        {
            throw new PgpException(130, "The session key could not be decrypted.");
        }
        // m[0] is the cipher octet; the m.length - 3 bytes before the sum are the session key.
        symmetricAlgorithm = m[0];
        sessionKey.set(Arrays.copyOfRange(m, 1, m.length - 2), m.length - 3);
    }

    /**
     * Builds the cipher octet, then the session key, then the key bytes' sum in two bytes; for
     * example, key bytes 0xFF and 0x02 give 0x0101.
     */
    private byte[] plainValue()
    {
        ByteBuffer m = new ByteBuffer();
        m.appendByte(symmetricAlgorithm);
        m.append(sessionKey.getData(), sessionKey.length());
        int sum = 0;
        for (byte b : sessionKey.getData())
        {
            sum += b & 0xFF;
        }
        writeInt(m, sum, 2);
        return m.getBytes();
    }

    @Override
    protected void decodeBody()
    {
        // Only version 3 is accepted; any other first byte fails with code 105.
        if (readInt(1) != 3)
        {
            throw new PgpException(105, "Unexpected data.");
        }
        keyId.clear();
        readKeyId(keyId);
        publicKeyAlgorithm = readInt(1);
        encrypted.clear();
        // At most two values are read; any bytes after them are left unread.
        while (hasMoreData() && encrypted.size() < 2)
        {
            ByteBuffer value = new ByteBuffer();
            // The ECDH second value is a one-byte length followed by raw bytes, not an MPI.
            if (publicKeyAlgorithm == 18 && encrypted.size() == 1)
            {
                readBytes(value, readInt(1));
            }
            else
            {
                readMpi(value);
            }
            encrypted.add(value.getBytes());
        }
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        // Writes fields in the same order and form that decodeBody reads them.
        writeInt(out, 3, 1);
        out.append(keyId.getData(), keyId.length());
        writeInt(out, publicKeyAlgorithm, 1);
        for (int i = 0; i < encrypted.size(); i++)
        {
            byte[] v = (byte[])encrypted.get(i);
            // The length prefix is a single byte, so the wrapped key fits only up to 255 bytes.
            if (publicKeyAlgorithm == 18 && i == 1)
            {
                writeInt(out, v.length, 1);
                writeBytes(out, v, v.length);
            }
            else
            {
                writeMpi(out, v, v.length);
            }
        }
    }
}
