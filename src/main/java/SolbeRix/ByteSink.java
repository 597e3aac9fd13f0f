package SolbeRix;

/** Takes decoded bytes as they come. */
interface ByteSink
{
    void write(byte[] b, int off, int len);
}
