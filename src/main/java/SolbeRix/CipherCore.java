package SolbeRix;

/** Single DES under the names KeyedCipherStream uses. */
class CipherCore
{
    static void expandKey(byte[] key, int off, int[] out)
    {
        DesKeySchedule.expand(key, off, out);
    }

    /** Single-DES encryption in place: EDE with three equal keys. */
    static void transformBlock(byte[] block, int[] ks)
    {
        DesEde.encrypt(block, ks, ks, ks);
    }
}
