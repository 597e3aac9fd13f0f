package SolbeRix;

/**
 * The events of PgpMessageProcessor.
 * onProgress kinds: 0 progress, 1 input wanted, 2 output ready; percent is -1 when the size is unknown.
 **/
public interface PgpListener
{
  void onError(int code, String message);

  void onLog(String message);

  void onPassphraseRequest(String userId, String keyId, String[] passphrase);

  void onRecipientInfo(String keyId, String publicKeyAlgorithm);

  void onSignatureInfo(String keyId, String hashAlgorithm, String publicKeyAlgorithm);

  void onSignatureResult(String keyId, int result);

  void onProgress(long done, int percent, int kind, boolean[] flags);
}
