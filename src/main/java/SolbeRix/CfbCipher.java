/*
 * Encrypts or decrypts OpenPGP data in CFB mode, one byte at a time. The constructor picks CAST5
 * from BouncyCastle, or a JDK ECB cipher for the other algorithms, and always runs it forward,
 * since CFB needs only the forward block function in both directions. register holds the previous
 * ciphertext block, encrypted holds its encryption, block gathers the current ciphertext and pos
 * is the next byte in it. process moves them forward, and resync restarts from the last block of
 * ciphertext.
 */
package SolbeRix;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.engines.CAST5Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * OpenPGP's CFB mode over a block cipher, byte by byte, with the resynchronisation of the old
 * encrypted data packet. Ciphers: 2 TripleDES, 3 CAST5, 4 Blowfish, 7/8/9 AES.
 */
class CfbCipher
{
    private final Cipher jdk;
    private final CAST5Engine cast5;
    private final int blockSize;
    private final boolean encrypting;
    private byte[] register;
    private byte[] encrypted;
    private byte[] block;
    private int pos;

    CfbCipher(int algorithm, byte[] key, int keyLength, boolean encrypting)
    {
        this.encrypting = encrypting;
        int need = keyBytes(algorithm);
        // A longer key is cut to the cipher's size below; a shorter one throws.
        if (keyLength < need)
        {
            throw new PgpException(125, "Invalid session key length for " + PgpUtil.symmetricAlgorithmName((byte)algorithm) + ".");
        }
        byte[] k = java.util.Arrays.copyOf(key, need);
        try
        {
            if (algorithm == 3)
            {
                jdk = null;
                cast5 = new CAST5Engine();
                cast5.init(true, new KeyParameter(k));
                blockSize = 8;
            }
            else
            {
                String name = algorithm == 2 ? "DESede" : algorithm == 4 ? "Blowfish" : "AES";
                cast5 = null;
                jdk = Cipher.getInstance(name + "/ECB/NoPadding");
                jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, name));
                blockSize = jdk.getBlockSize();
            }
        }
        catch (GeneralSecurityException e)
        {
            throw new PgpException(e, 125, PgpException.describe(e));
        }
        // Starts from an all-zero register; call init to use another IV.
        init(new byte[blockSize]);
    }

    /** The key size in bytes of a cipher; 125 for one this code does not support. */
    static int keyBytes(int algorithm)
    {
        switch (algorithm)
        {
            case 2: return 24;
            case 3: case 4: case 7: return 16;
            case 8: return 24;
            case 9: return 32;
            // Any other number throws PgpException 125 rather than returning.
            default:
                throw new PgpException(125, "Unsupported symmetric algorithm: " + PgpUtil.symmetricAlgorithmName((byte)algorithm) + ".");
        }
    }

    static int blockBytes(int algorithm)
    {
        return (algorithm == 2 || algorithm == 3 || algorithm == 4) ? 8 : 16;
    }

    int getBlockSize()
    {
        return blockSize;
    }

    void init(byte[] iv)
    {
        register = java.util.Arrays.copyOf(iv, blockSize);
        block = new byte[blockSize];
        encrypted = encryptBlock(register);
        pos = 0;
    }

    /** The old packet's resync: the register becomes the last block of ciphertext. */
    void resync()
    {
        byte[] last = new byte[blockSize];
        // Example with 8-byte blocks and pos 2: bytes 2 to 7 of the register, then bytes 0 and 1
        // of the current block, which are the last 8 ciphertext bytes.
        System.arraycopy(register, pos, last, 0, blockSize - pos);
        System.arraycopy(block, 0, last, blockSize - pos, pos);
        init(last);
    }

    void process(byte[] in, int off, int n, byte[] out, int outOff)
    {
        for (int i = 0; i < n; i++)
        {
            if (pos == blockSize)
            {
                // A fresh array follows because register now holds the old block.
                register = block;
                block = new byte[blockSize];
                encrypted = encryptBlock(register);
                pos = 0;
            }
            // Each input byte is read before its output byte is written, so in and out may be the
            // same array at the same offset.
            byte b = in[off + i];
            byte r = (byte)(b ^ encrypted[pos]);
            // The ciphertext byte is fed back in both directions: the output when encrypting, the
            // input when decrypting.
            block[pos++] = encrypting ? r : b;
            out[outOff + i] = r;
        }
    }

    byte[] process(byte[] in, int n)
    {
        byte[] out = new byte[n];
        process(in, 0, n, out, 0);
        return out;
    }

    private byte[] encryptBlock(byte[] data)
    {
        byte[] out = new byte[blockSize];
        if (cast5 != null)
        {
            cast5.processBlock(data, 0, out, 0);
            return out;
        }
        try
        {
            // One block through ECB without padding yields exactly one block.
            return jdk.doFinal(data);
        }
        catch (GeneralSecurityException e)
        {
            throw new PgpException(e);
        }
    }
}
