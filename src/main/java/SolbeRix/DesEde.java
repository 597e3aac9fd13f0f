/*
 * Runs one 8-byte block through three-key Triple-DES in ECB mode with no padding, turning each
 * DesKeySchedule word array back into 8 key bytes; the result overwrites the block.
 */
package SolbeRix;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Triple-DES (EDE) on one 8-byte block in place, by the JCE's DESede; TripleDes is another name. */
class DesEde
{
    static void encrypt(byte[] block, int[] k1, int[] k2, int[] k3) throws CryptoException
    {
        run(Cipher.ENCRYPT_MODE, block, k1, k2, k3);
    }

    static void decrypt(byte[] block, int[] k1, int[] k2, int[] k3) throws CryptoException
    {
        run(Cipher.DECRYPT_MODE, block, k1, k2, k3);
    }

    private static void run(int mode, byte[] block, int[] k1, int[] k2, int[] k3)
    {
        // k1, k2 and k3 fill bytes 0-7, 8-15 and 16-23 of the 24-byte DESede key.
        byte[] key = new byte[24];
        System.arraycopy(DesKeySchedule.keyBytes(k1), 0, key, 0, 8);
        System.arraycopy(DesKeySchedule.keyBytes(k2), 0, key, 8, 8);
        System.arraycopy(DesKeySchedule.keyBytes(k3), 0, key, 16, 8);
        try
        {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(key, "DESede"));
            c.doFinal(block, 0, 8, block, 0);
        }
        catch (Exception e)
        {
            // Any JCE failure, such as a key the provider rejects, becomes CryptoException code 0
            // with the cause kept.
            throw new CryptoException(0, "DES block failed: " + e.getMessage(), e);
        }
    }
}
