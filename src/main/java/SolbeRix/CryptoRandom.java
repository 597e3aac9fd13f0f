/*
 * Gives random byte arrays of a requested length from one shared SecureRandom.
 */
package SolbeRix;

import java.security.SecureRandom;

/** Random bytes for keys and IVs. */
final class CryptoRandom
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoRandom()
    {
    }

    static byte[] nextBytes(int n)
    {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
