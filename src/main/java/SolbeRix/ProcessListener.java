package SolbeRix;

/**
 * Asks for the passphrase of a secret key; the answer goes in passphrase[0].
 **/
public interface ProcessListener
{
  void requestPassphrase(String keyUserId, String keyId, String[] passphrase);
}
