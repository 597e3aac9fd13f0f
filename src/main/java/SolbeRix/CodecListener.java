package SolbeRix;

/**
 * Receives the output of a CodecStream, chunk by chunk.
 **/
public interface CodecListener
{
    void onEncoded(byte[] data);

    void onDecoded(byte[] data);
}
