package SolbeRix;

/**
 * Receives errors and the count of bytes read while a message is decoded.
 **/
public interface ResultListener
{
  void a(int code, String message);

  void reportProgress(long bytes);
}
