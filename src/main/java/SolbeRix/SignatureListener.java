package SolbeRix;

/** Hears the progress and log lines of a SignatureProcessor. */
interface SignatureListener
{
    void onProgress(int percent, int stage);

    void onLog(String line);
}
