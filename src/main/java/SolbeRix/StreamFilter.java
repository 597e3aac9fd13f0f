package SolbeRix;

/** A transform fed block by block: init, update for each block, doFinal for the last. */
interface StreamFilter
{
    void init() throws Exception;

    int update(byte[] in, int off, int n, byte[] out, int outOff) throws Exception;

    byte[] doFinal(byte[] in, int off, int n) throws Exception;
}
