/*
 * Drives PgpMessageProcessor end to end through encrypt, decrypt, sign, verify and their
 * combinations. It works over stored messages and over its own output, with input and output held
 * in memory, in files, or passed piece by piece through progress events. Each test sets up a fresh
 * processor with setters and config("Name=value") strings before the operation call, then reads
 * getOutputData and the events the listener recorded. Failures surface as PgpException with a
 * numeric code that the tests compare.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 18-24. Keys: src/test/resources/pgp (see PgpKeyTest). Messages made by gpg 2.2 in src/test/resources/pgpmsg:
 * gpg-alice.asc (to Alice, ZLIB), gpg-sym.gpg (passphrase "pass word"), gpg-signenc.asc (signed by Alice and
 * encrypted to her), gpg-clear.asc (clear-signed by Alice), gpg-three.asc (signed by Alice, Bob and Carol, not
 * compressed); each holds TEXT. gpg-bob.gpg: "to bob\n", to Bob's subkey; gpg-nist.gpg "to nist\n" and gpg-eddy.gpg
 * "to eddy\n", to the subkeys of pgp/ecc-elg.gpg.
 */
class PgpMessageProcessorTest
{
  /**
   * Plaintext of the stored messages and of the tests' own round trips.
   */
  static final String TEXT = "Hello from gpg.\nSecond line.\n";

  @TempDir
  Path dir;

  /** Records the events. */
  static class Events implements PgpListener
  {
    /**
     * Each list collects what one callback reported, in call order, so a test can compare the
     * exact sequence.
     */
    List<String> recipients = new ArrayList<>();
    List<String> results = new ArrayList<>();
    List<Integer> errors = new ArrayList<>();
    List<Integer> progressKinds = new ArrayList<>();

    public void onError(int code, String message) { errors.add(code); }
    public void onLog(String message) { }
    /**
     * Answers every passphrase request with the passphrase of the secret key that aliceSecret
     * loads without one.
     */
    public void onPassphraseRequest(String userId, String keyId, String[] passphrase) { passphrase[0] = "alicepass"; }
    public void onRecipientInfo(String keyId, String algorithm) { recipients.add(keyId + " " + algorithm); }
    public void onSignatureInfo(String keyId, String hash, String algorithm) { }
    public void onSignatureResult(String keyId, int result) { results.add(keyId + " " + result); }
    public void onProgress(long done, int percent, int kind, boolean[] flags) { progressKinds.add(kind); }
  }

  static byte[] resource(String path) throws Exception
  {
    return PgpMessageProcessorTest.class.getResourceAsStream("/" + path).readAllBytes();
  }

  static PgpKey alicePublic() throws Exception
  {
    return new PgpKey(resource("pgp/pub.gpg"), "alice", null);
  }

  static PgpKey aliceSecret() throws Exception
  {
    return new PgpKey(resource("pgp/sec.gpg"), "alice", null);
  }

  /**
   * Gives the processor the same test key as signing key (secret, without passphrase), as
   * encryption key and as key ring entry. One processor can then encrypt, sign, decrypt and
   * verify.
   */
  static PgpMessageProcessor processor(Events events, byte[] input) throws Exception
  {
    PgpMessageProcessor pgp = new PgpMessageProcessor(events, null);
    pgp.setInputData(input);
    pgp.getSigningKeys().add(aliceSecret());
    pgp.getEncryptionKeys().add(alicePublic());
    pgp.getKeyRings().add(alicePublic());
    return pgp;
  }

  static String text(byte[] data)
  {
    return new String(data, StandardCharsets.UTF_8);
  }

  @Test
  void gpgMessageToAKeyDecryptsStreamingAndInMemory() throws Exception
  {
    // Both values of UseMemoryMode must give the same plaintext. Afterwards, config("Filename")
    // returns the file name carried by the message.
    for (String memory : new String[] { "false", "true" }) {
      Events events = new Events();
      PgpMessageProcessor pgp = processor(events, resource("pgpmsg/gpg-alice.asc"));
      pgp.config("UseMemoryMode=" + memory);
      pgp.decrypt();
      assertEquals(TEXT, text(pgp.getOutputData()));
      assertEquals("plain.txt", pgp.config("Filename"));
    }
  }

  @Test
  void wholeSecretRingDecryptsAMessageToALaterKeyOfTheRing() throws Exception
  {
    for (String memory : new String[] { "false", "true" }) {
      PgpMessageProcessor pgp = new PgpMessageProcessor(new Events(), null);
      pgp.setInputData(resource("pgpmsg/gpg-bob.gpg"));
      // "*" loads every key of the secret ring. The message is for a subkey of the second key, so
      // decryption has to look past the first key.
      pgp.getSigningKeys().add(new PgpKey(resource("pgp/sec.gpg"), "*", null));
      pgp.config("UseMemoryMode=" + memory);
      pgp.decrypt();
      assertEquals("to bob\n", text(pgp.getOutputData()));
    }
  }

  @Test
  void wholeRingWithTheSecondKeysPassphraseDecryptsAMessageToIt() throws Exception
  {
    PgpMessageProcessor pgp = new PgpMessageProcessor(new Events(), null);
    pgp.setInputData(resource("pgpmsg/gpg-eddy.gpg"));
    // The single passphrase given with "*" is the second key's, and it is enough to decrypt the
    // message to that key's subkey.
    pgp.getSigningKeys().add(new PgpKey(resource("pgp/ecc-elg.gpg"), "*", "edpass"));
    pgp.decrypt();
    assertEquals("to eddy\n", text(pgp.getOutputData()));
  }

  @Test
  void nistP256RecipientDecryptsGpgsMessageAndOursComesBack() throws Exception
  {
    PgpKey nist = new PgpKey(resource("pgp/ecc-elg.gpg"), "nist", "nistpass");
    PgpMessageProcessor gpg = new PgpMessageProcessor(new Events(), null);
    gpg.setInputData(resource("pgpmsg/gpg-nist.gpg"));
    gpg.getSigningKeys().add(nist);
    gpg.decrypt();
    assertEquals("to nist\n", text(gpg.getOutputData()));

    PgpMessageProcessor pgp = new PgpMessageProcessor(new Events(), null);
    pgp.setInputData(TEXT.getBytes(StandardCharsets.UTF_8));
    pgp.getEncryptionKeys().add(nist);
    // The same key works both ways: our encryption to it must decrypt with it.
    pgp.encrypt();
    PgpMessageProcessor back = new PgpMessageProcessor(new Events(), null);
    back.setInputData(pgp.getOutputData());
    back.getSigningKeys().add(nist);
    back.decrypt();
    assertEquals(TEXT, text(back.getOutputData()));
  }

  @Test
  void encryptToAKeyDecryptsBackArmouredOrBinaryCompressedOrNot() throws Exception
  {
    // Each case gives armoured, compression method and UseMemoryMode. The output starts with the
    // armour header exactly when armouring is on, and the plaintext never shows, even
    // uncompressed.
    String[][] cases = { { "true", "zip", "false" }, { "false", "zlib", "false" }, { "false", "none", "true" }, { "true", "zlib", "true" } };
    for (String[] c : cases) {
      PgpMessageProcessor pgp = processor(new Events(), TEXT.getBytes(StandardCharsets.UTF_8));
      pgp.setArmored(Boolean.parseBoolean(c[0]));
      pgp.setCompressionMethod(c[1]);
      pgp.config("UseMemoryMode=" + c[2]);
      pgp.encrypt();
      byte[] message = pgp.getOutputData();
      assertEquals(Boolean.parseBoolean(c[0]), text(message).startsWith("-----BEGIN PGP MESSAGE-----"));
      assertFalse(text(message).contains("Second line"));

      PgpMessageProcessor back = processor(new Events(), message);
      back.config("UseMemoryMode=" + c[2]);
      back.decrypt();
      assertEquals(TEXT, text(back.getOutputData()), String.join(",", c));
    }
  }

  @Test
  void oldPacketTypeOnlyForTheMessageToAKeyWithoutFeatures() throws Exception
  {
    Vector ring = new Vector();
    byte[] pub = resource("pgp/pub.gpg");
    // Only the first packet of the public ring, the primary key, is kept, so this encryption key
    // has no user ID or self-signature to declare features.
    PacketDecoder.readElements(ring, pub, pub.length);
    ring.setSize(1);
    ByteBuffer bareKey = new ByteBuffer();
    PacketDecoder.writeElements(ring, bareKey);
    PgpMessageProcessor pgp = processor(new Events(), TEXT.getBytes(StandardCharsets.UTF_8));
    pgp.setAllowOldPacketType(true);
    pgp.getEncryptionKeys().set(0, new PgpKey(bareKey.getBytes(), "4FDF40FE434E0DB1", null));
    // Packet 1 follows the session-key packet. With old packet types allowed, the bare key gets
    // tag 9 and the full key tag 18. The input is set again before the second pass.
    for (int tag : new int[] { 9, 18 }) {
      pgp.encrypt();
      Vector packets = new Vector();
      PacketDecoder.readElements(packets, pgp.getOutputData(), pgp.getOutputData().length);
      assertEquals(tag, ((Packet)packets.get(1)).getTag());
      pgp.getEncryptionKeys().set(0, alicePublic());
      pgp.setInputData(TEXT.getBytes(StandardCharsets.UTF_8));
    }
  }

  @Test
  void unknownCipherNameIsAnError() throws Exception
  {
    PgpMessageProcessor pgp = processor(new Events(), TEXT.getBytes(StandardCharsets.UTF_8));
    pgp.setSymmetricAlgorithm("AES100");
    // setSymmetricAlgorithm takes the unknown name without complaint; the error, 125, comes only
    // when encrypt runs.
    assertEquals(125, assertThrows(PgpException.class, pgp::encrypt).getCode());
  }

  @Test
  void passphraseOnlyEncryptAndDecryptAndAWrongPassphraseRefused() throws Exception
  {
    // A null listener is allowed when the passphrase is set directly.
    PgpMessageProcessor gpgMessage = new PgpMessageProcessor(null, null);
    gpgMessage.setInputData(resource("pgpmsg/gpg-sym.gpg"));
    gpgMessage.setPassphrase("pass word");
    gpgMessage.decrypt();
    assertEquals(TEXT, text(gpgMessage.getOutputData()));

    PgpMessageProcessor pgp = new PgpMessageProcessor(null, null);
    pgp.setInputData(TEXT.getBytes(StandardCharsets.UTF_8));
    pgp.setPassphrase("secret");
    pgp.encrypt();
    byte[] message = pgp.getOutputData();

    PgpMessageProcessor back = new PgpMessageProcessor(null, null);
    back.setInputData(message);
    back.setPassphrase("secret");
    back.decrypt();
    assertEquals(TEXT, text(back.getOutputData()));

    Events events = new Events();
    PgpMessageProcessor wrong = new PgpMessageProcessor(events, null);
    wrong.setInputData(message);
    wrong.setPassphrase("Secret");
    // The passphrase differs only in case and is refused, and exactly one error event comes before
    // the exception.
    assertThrows(PgpException.class, wrong::decrypt);
    assertEquals(1, events.errors.size());
  }

  @Test
  void signInlineDetachedAndClearSignedThenVerify() throws Exception
  {
    byte[] data = TEXT.getBytes(StandardCharsets.UTF_8);
    for (String how : new String[] { "inline", "detached", "clear", "clear-memory" }) {
      PgpMessageProcessor pgp = processor(new Events(), data);
      pgp.setArmored(true);
      // The four ways are inline, detached, clear-signed streamed and clear-signed in memory. For
      // detached, the check gets the original data as input and the armoured signature text
      // through setDetachedSignature; otherwise it gets the signed output itself.
      pgp.setDetached(how.equals("detached"));
      pgp.setClearSignature(how.startsWith("clear"));
      pgp.config("UseMemoryMode=" + how.endsWith("memory"));
      pgp.sign();
      String signed = text(pgp.getOutputData());

      Events events = new Events();
      PgpMessageProcessor check = processor(events, how.equals("detached") ? data : signed.getBytes(StandardCharsets.UTF_8));
      if (how.equals("detached")) {
        assertTrue(signed.startsWith("-----BEGIN PGP SIGNATURE-----"));
        check.setDetachedSignature(signed);
      }
      check.verifyDetached();
      // verifyDetached serves all four ways. Result 0 for the signing key ID marks a good
      // signature, and only the start of the output is compared.
      assertEquals(List.of("4FDF40FE434E0DB1 0"), events.results, how);
      assertTrue(text(check.getOutputData()).startsWith("Hello from gpg.\nSecond line."), how);
    }
  }

  @Test
  void gpgSignaturesVerifyAndAChangedByteIsReportedBad() throws Exception
  {
    Events events = new Events();
    PgpMessageProcessor clear = processor(events, resource("pgpmsg/gpg-clear.asc"));
    clear.verifyDetached();
    assertEquals(List.of("4FDF40FE434E0DB1 0"), events.results);

    byte[] changed = resource("pgpmsg/gpg-clear.asc");
    int at = text(changed).indexOf("Second");
    // Lowering the S of "Second" changes the signed text. With RequireValidSignature=false, the
    // result is 1 and nothing is thrown; by default, the same input throws 119.
    changed[at] = 's';
    Events bad = new Events();
    PgpMessageProcessor tampered = processor(bad, changed);
    tampered.config("RequireValidSignature=false");
    tampered.verifyDetached();
    assertEquals(List.of("4FDF40FE434E0DB1 1"), bad.results);

    PgpMessageProcessor strict = processor(new Events(), changed);
    assertEquals(119, assertThrows(PgpException.class, strict::verifyDetached).getCode());

    Events detached = new Events();
    PgpMessageProcessor data = processor(detached, "Hello, OpenPGP.\n".getBytes(StandardCharsets.UTF_8));
    // setDetachedSignature also accepts a file path, here the stored detached signature over the
    // different text given as input.
    data.setDetachedSignature(new File(PgpMessageProcessorTest.class.getResource("/pgp/data.alice.sig").toURI()).getPath());
    data.config("RequireValidSignature=false");
    data.verifyDetached();
    assertEquals(List.of("4FDF40FE434E0DB1 0"), detached.results);
  }

  @Test
  void severalSignersVerifyStreamingAndThroughSmallProgressChunks() throws Exception
  {
    PgpMessageProcessor own = processor(new Events(), TEXT.getBytes(StandardCharsets.UTF_8));
    own.setCompressionMethod("none");
    own.sign();
    for (byte[] message : new byte[][] { resource("pgpmsg/gpg-three.asc"), own.getOutputData() }) {
      for (boolean chunks : new boolean[] { false, true }) {
        PgpMessageProcessor[] holder = new PgpMessageProcessor[1];
        Events events = new Events() {
          int sent = 0;

          @Override
          public void onProgress(long done, int percent, int kind, boolean[] flags)
          {
            // Serves the message in 18-byte pieces on each kind-1 request. A 100-byte message
            // would go as 5 × 18 bytes, then 10, then empty pieces once sent reaches the length.
            int n = Math.min(18, message.length - sent);
            if (kind == 1) {
              holder[0].setInputData(java.util.Arrays.copyOfRange(message, sent, sent += n));
            }
          }
        };
        PgpMessageProcessor pgp = holder[0] = new PgpMessageProcessor(events, null);
        pgp.getKeyRings().add(new PgpKey(resource("pgp/pub.gpg"), "*", null));
        pgp.config("ReadFromProgressEvent=" + chunks);
        // In chunked mode, no input is set up front; all of it arrives through the progress
        // handler.
        pgp.setInputData(chunks ? null : message);
        pgp.verifyDetached();
        // The stored message, whose first byte is '-', carries three signatures, reported in
        // order. Our own output does not start with '-' and carries one.
        assertEquals(message[0] == '-' ? List.of("4FDF40FE434E0DB1 0", "284E600D5F7EE95C 0", "3499F3BE042C3696 0")
          : List.of("4FDF40FE434E0DB1 0"), events.results);
        assertEquals(TEXT, text(pgp.getOutputData()));
      }
    }
  }

  @Test
  void signAndEncryptThenDecryptAndVerify() throws Exception
  {
    PgpMessageProcessor pgp = processor(new Events(), TEXT.getBytes(StandardCharsets.UTF_8));
    pgp.signAndEncrypt();
    byte[] ours = pgp.getOutputData();
    for (byte[] message : new byte[][] { ours, resource("pgpmsg/gpg-signenc.asc") }) {
      Events events = new Events();
      PgpMessageProcessor back = processor(events, message);
      // Both requirements hold for our output and for the stored message, and a plain decrypt of
      // the same message still gives the text.
      back.setRequireEncryption(true);
      back.setRequireSignature(true);
      back.decryptAndVerify();
      assertEquals(TEXT, text(back.getOutputData()));
      assertEquals(List.of("4FDF40FE434E0DB1 0"), events.results);
      PgpMessageProcessor decryptOnly = processor(new Events(), message);
      decryptOnly.config("UseMemoryMode=true");
      decryptOnly.decrypt();
      assertEquals(TEXT, text(decryptOnly.getOutputData()));
    }
  }

  @Test
  void recursiveDecodeOfASignedMessageWithAChangedByteFails() throws Exception
  {
    PgpMessageProcessor signer = processor(new Events(), TEXT.getBytes(StandardCharsets.UTF_8));
    // Without compression, the signed text stays readable in the bytes, so the letter can be found
    // and changed before the result is encrypted.
    signer.setCompressionMethod("none");
    signer.sign();
    byte[] inner = signer.getOutputData();
    inner[text(inner).indexOf("Second")] = 's';
    PgpMessageProcessor outer = processor(new Events(), inner);
    outer.encrypt();
    for (String memory : new String[] { "false", "true" }) {
      PgpMessageProcessor back = processor(new Events(), outer.getOutputData());
      // RecursiveDecryptMode=1 makes decryptAndVerify also check the signed message found inside
      // the decrypted one, so the change surfaces as 119 in both memory modes.
      back.config("RecursiveDecryptMode=1");
      back.config("UseMemoryMode=" + memory);
      assertEquals(119, assertThrows(PgpException.class, back::decryptAndVerify).getCode());
    }
  }

  @Test
  void requirementsRefuseMessagesNotEncryptedOrNotSigned() throws Exception
  {
    PgpMessageProcessor plain = processor(new Events(), TEXT.getBytes(StandardCharsets.UTF_8));
    // With cipher "None", encrypt emits an unencrypted message. That message fails
    // RequireEncryption with 143 and RequireSignature with 142, while empty input fails with 141.
    plain.setSymmetricAlgorithm("None");
    plain.encrypt();
    byte[] literalOnly = plain.getOutputData();

    PgpMessageProcessor notEncrypted = processor(new Events(), literalOnly);
    notEncrypted.setRequireEncryption(true);
    assertEquals(143, assertThrows(PgpException.class, notEncrypted::decrypt).getCode());

    PgpMessageProcessor notSigned = processor(new Events(), literalOnly);
    notSigned.setRequireSignature(true);
    assertEquals(142, assertThrows(PgpException.class, notSigned::verifyDetached).getCode());

    PgpMessageProcessor empty = processor(new Events(), new byte[0]);
    assertEquals(141, assertThrows(PgpException.class, empty::decrypt).getCode());
  }

  @Test
  void decryptOnlyListsTheRecipients() throws Exception
  {
    Events events = new Events();
    PgpMessageProcessor pgp = new PgpMessageProcessor(events, null);
    pgp.setInputData(resource("pgpmsg/gpg-alice.asc"));
    // Without any keys, decryptOnly still reports the recipient's key ID and algorithm, and writes
    // no output.
    pgp.decryptOnly();
    assertEquals(List.of("E20D1040C97D299B RSA"), events.recipients);
    assertEquals(0, pgp.getOutputData().length);
  }

  @Test
  void directoryArchivedOnEncryptComesBackOnDecrypt() throws Exception
  {
    Path source = Files.createDirectories(dir.resolve("in/sub"));
    Files.writeString(dir.resolve("in/a.txt"), "first");
    Files.writeString(source.resolve("b.txt"), "second");
    // With PGPZipDir set and no input data, encrypt archives the directory tree, subdirectories
    // included, into the output file.
    PgpMessageProcessor pgp = processor(new Events(), null);
    pgp.config("PGPZipDir=" + dir.resolve("in"));
    pgp.setOutputFile(dir.resolve("dir.pgp").toString());
    pgp.encrypt();

    PgpMessageProcessor back = processor(new Events(), null);
    back.setInputFile(dir.resolve("dir.pgp").toString());
    back.config("PGPZipDir=" + dir.resolve("out"));
    back.decrypt();
    assertEquals("first", Files.readString(dir.resolve("out/a.txt")));
    assertEquals("second", Files.readString(dir.resolve("out/sub/b.txt")));

    // Repeating the decrypt into the now-filled out directory fails with 135.
    assertEquals(135, assertThrows(PgpException.class, back::decrypt).getCode());
  }

  @Test
  void inputAndOutputThroughProgressEvents() throws Exception
  {
    byte[] message = resource("pgpmsg/gpg-alice.asc");
    StringBuilder output = new StringBuilder();
    PgpMessageProcessor[] holder = new PgpMessageProcessor[1];
    Events events = new Events() {
      int sent = 0;

      @Override
      public void onProgress(long done, int percent, int kind, boolean[] flags)
      {
        super.onProgress(done, percent, kind, flags);
        if (kind == 1) {
          // Input goes in 100-byte pieces on kind-1 requests, and getOutputData is appended on
          // each kind-2 event.
          int n = Math.min(100, message.length - sent);
          holder[0].setInputData(java.util.Arrays.copyOfRange(message, sent, sent + n));
          sent += n;
        } else if (kind == 2) {
          output.append(text(holder[0].getOutputData()));
        }
      }
    };
    PgpMessageProcessor pgp = processor(events, null);
    holder[0] = pgp;
    pgp.config("ReadFromProgressEvent=true");
    pgp.config("WriteToProgressEvent=true");
    pgp.decrypt();
    assertEquals(TEXT, output.toString());
    assertTrue(events.progressKinds.contains(0));
    // Kind 0 is reported too, and the first input request comes before the first output event.
    assertTrue(events.progressKinds.indexOf(1) < events.progressKinds.indexOf(2));
  }
}
