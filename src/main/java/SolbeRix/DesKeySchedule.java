package SolbeRix;

/**
 * DES key schedule for the JCE-backed block functions of DesEde: the 8 key bytes are carried in
 * the first two words of the 32-word schedule. CipherCore is another name.
 */
class DesKeySchedule
{
    static void expand(byte[] key, int off, int[] out)
    {
        for (int i = 0; i < 2; i++)
        {
            out[i] = ((key[off + 4 * i] & 0xFF) << 24) | ((key[off + 4 * i + 1] & 0xFF) << 16)
                    | ((key[off + 4 * i + 2] & 0xFF) << 8) | (key[off + 4 * i + 3] & 0xFF);
        }
    }

    /** The 8 key bytes a schedule carries. */
    static byte[] keyBytes(int[] ks)
    {
        return new byte[] {(byte) (ks[0] >>> 24), (byte) (ks[0] >>> 16), (byte) (ks[0] >>> 8), (byte) ks[0],
                (byte) (ks[1] >>> 24), (byte) (ks[1] >>> 16), (byte) (ks[1] >>> 8), (byte) ks[1]};
    }
}
