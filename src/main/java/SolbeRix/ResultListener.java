package SolbeRix;

/**
 * Receives errors and the count of bytes read while a message is decoded.
 **/
public interface ResultListener
{
  void reportError(int code, String message);

  void reportProgress(long bytes);
}
