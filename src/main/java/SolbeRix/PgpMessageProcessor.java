/*
 * Encrypts, signs, decrypts and verifies PGP messages, reading from a caller stream, a file, a
 * byte array or progress callbacks, and writing to the matching kinds of target. Each public
 * operation calls executeMode with a mode number. executeMode opens the streams in prepareStreams,
 * then either picks algorithms and encodes (encryptMessage streams, writeMessage builds the whole
 * message in memory) or decodes (parseMessage streams, parseMessageBytes works on the whole
 * input). It then checks the required-encryption and required-signature rules, and finishStreams
 * closes streams and may extract a PGPZip archive. Keys, algorithms and flags live in fields
 * shared by all these steps, and a non-zero mode blocks a second operation from starting. Log,
 * progress, signature and error events go to a PgpListener when one was supplied.
 */
package SolbeRix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class PgpMessageProcessor extends PgpOperationBase
                                 implements ProcessListener, ResultListener
{
  /**
   * Keys that sign when encoding; when decoding, findSigningKey searches them for a secret key
   * that can decrypt a session key, so decryption keys are added here too.
   */
  private Vector signingKeys = new Vector();
  /**
   * Recipient keys: createKeyPackets encrypts the session key to each entry that has a public or
   * secret key, and selectAlgorithms reads their algorithm preferences.
   */
  private Vector encryptionKeys = new Vector();
  /**
   * Searched by findEncryptionKey for the key that checks a signature while decoding.
   */
  private Vector keyRings = new Vector();
  /**
   * Armor headers as HeaderEntry items; decoding refills them from the message, and encoding
   * copies them into the armored output through copyHeaders.
   */
  private Vector headers = new Vector();
  private boolean detached;
  private boolean clearSignature;
  private ByteBuffer hashAlgorithm = new ByteBuffer();
  private ByteBuffer passphrase = new ByteBuffer();
  private ByteBuffer symmetricAlgorithm = new ByteBuffer();
  private ByteBuffer compressionMethod = new ByteBuffer();
  /**
   * Input when no stream or file is given; PGPZip compression also fills it as the archive buffer,
   * and readProgressData hands it out and clears it.
   */
  private ByteBuffer inputData = new ByteBuffer();
  /**
   * Filled by finishStreams from a ByteArrayOutputStream, or gathered by writeProgressData until a
   * progress event is sent.
   */
  private ByteBuffer outputData = new ByteBuffer();
  private ByteBuffer inputFile = new ByteBuffer();
  private ByteBuffer outputFile = new ByteBuffer();
  private boolean armored;
  private boolean overwrite;
  /**
   * Decided again by prepareStreams for each operation: true for streams this class opened itself,
   * and copied from the AfterProcess settings for caller streams.
   */
  private boolean closeInputStream = false;
  private boolean closeOutputStream = false;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  /**
   * Settings that decide whether a caller-supplied stream is closed after an operation; resetState
   * does not change them.
   */
  private boolean closeInputStreamAfterProcess = true;
  private boolean closeOutputStreamAfterProcess = true;
  /**
   * Holds either a file path, which is read when decoding starts, or the signature bytes
   * themselves; see setDetachedSignature.
   */
  private ByteBuffer detachedSignatureData = new ByteBuffer();
  private int logLevel;
  private boolean requireValidSignature;
  private boolean requireEncryption;
  private boolean requireSignature;
  /**
   * Set only by notifySignatureResult when a result is 0; checkMessageRequirements reads it after
   * decoding.
   */
  private boolean signatureVerified;
  private boolean decrypted;
  /**
   * 0 while idle; executeMode sets it for the length of one operation and uses it as a guard
   * against a second call.
   */
  private int mode;
  private int compressionLevel;
  private boolean useMemoryMode;
  private ByteBuffer publicKeyringFile = new ByteBuffer();
  private ByteBuffer secretKeyringFile = new ByteBuffer();
  /**
   * totalBytes comes from available() on the input, or -1 when that throws; bytesProcessed is the
   * running count used for the percentage.
   */
  private long totalBytes;
  private long bytesProcessed;
  private int progressThreshold;
  /**
   * Bytes counted since the last progress event; shouldNotifyProgress compares it with
   * progressThreshold.
   */
  private long pendingProgressBytes;
  private boolean autoSelectHash;
  /**
   * Bit mask split by applyAutoSelectFlags into the three autoSelect booleans below.
   */
  private int autoSelectFlags;
  private boolean autoSelectCompression;
  private boolean autoSelectEncryption;
  private boolean autoSelectSignature;
  /**
   * Written by selectAlgorithms at the start of each encode; the get...Algorithm getters prefer
   * them whenever they are not empty.
   */
  private ByteBuffer autoSignatureHashAlgorithm = new ByteBuffer();
  private ByteBuffer autoEncryptionAlgorithm = new ByteBuffer();
  private ByteBuffer autoCompressionAlgorithm = new ByteBuffer();
  private ByteBuffer pgpZipDirectory = new ByteBuffer();
  private ZipProcessor zipProcessor;
  private boolean readFromProgressEvent;
  private boolean writeToProgressEvent;
  private boolean progressFinished;
  private boolean allowEmptyInput;
  private boolean splitHeaders;
  private boolean recursiveDecode;
  /**
   * 0 lets the parsers decide from the armor headers, 1 turns recursive decoding on and 2 turns it
   * off, as executeMode and the parsers read it.
   */
  private int recursiveDecodeMode;
  private boolean allowOldPacketType;
  /**
   * Chooses the integrity-protected packet type over the plain symmetric one when encrypting;
   * selectAlgorithms can clear it.
   */
  private boolean useIntegrityProtection;
  /**
   * Passed unchanged to every key operation that signs or encrypts.
   */
  private int keySelectionMethod;
  /**
   * Name put into or read from the literal data packet; encoding also stores here the name taken
   * from the input file path.
   */
  private ByteBuffer literalFilename = new ByteBuffer();
  private PgpListener listener = null;

  /**
   * The listener object is kept only when it implements PgpListener, and otherwise every forwarded
   * event is dropped. The same two arguments also build the ZipProcessor.
   */
  public PgpMessageProcessor(Object listenerObject, Object options)
  {
    super(options);
    if (listenerObject instanceof PgpListener) {
      this.listener = ((PgpListener)listenerObject);
    }
    this.zipProcessor = new ZipProcessor(listenerObject, options);
    // These fields are set here and nowhere in resetState, so a later reset() leaves them as
    // configured; resetState then sets all the other defaults.
    this.useMemoryMode = false;
    this.allowOldPacketType = false;
    this.recursiveDecode = false;
    this.requireEncryption = false;
    this.requireSignature = false;
    this.keySelectionMethod = 0;
    this.recursiveDecodeMode = 0;
    this.progressThreshold = 0;
    this.pendingProgressBytes = 0L;
    resetState();
  }

  public boolean getArmored()
  {
    return this.armored;
  }

  public void setArmored(boolean value)
  {
    this.armored = value;
  }

  public boolean getClearSignature()
  {
    return this.clearSignature;
  }

  public void setClearSignature(boolean value)
  {
    this.clearSignature = value;
  }

  /**
   * After any encode, selectAlgorithms has copied the configured method into
   * autoCompressionAlgorithm, so this returns that copy, or the key-preferred method when auto
   * selection chose one. Before any encode, or after a reset, it falls back to the configured
   * method.
   */
  public String getCompressionAlgorithm()
  {
    if (this.autoCompressionAlgorithm.length() > 0) {
      return this.autoCompressionAlgorithm.getString();
    }
    return getCompressionMethod();
  }

  public String getCompressionMethod()
  {
    return this.compressionMethod.getString();
  }

  public void setCompressionMethod(String value)
  {
    this.compressionMethod.setString(value);
  }

  public boolean getDetached() {
    return this.detached;
  }

  public void setDetached(boolean value)
  {
    this.detached = value;
  }

  public String getPassphrase()
  {
    return this.passphrase.getString();
  }

  public void setPassphrase(String value)
  {
    this.passphrase.setString(value);
  }

  /**
   * Follows the same rule as getCompressionAlgorithm: the value chosen by selectAlgorithms wins
   * over the configured symmetric algorithm once it is set.
   */
  public String getEncryptionAlgorithm()
  {
    if (this.autoEncryptionAlgorithm.length() > 0) {
      return this.autoEncryptionAlgorithm.getString();
    }
    return getSymmetricAlgorithm();
  }

  public String getSymmetricAlgorithm()
  {
    return this.symmetricAlgorithm.getString();
  }

  public void setSymmetricAlgorithm(String value) {
    this.symmetricAlgorithm.setString(value);
  }

  public boolean getOverwrite()
  {
    return this.overwrite;
  }

  public void setOverwrite(boolean value)
  {
    this.overwrite = value;
  }

  /**
   * Stores the mask and splits it at once, so the autoSelect booleans always match the last value
   * set; for example, 5 turns on compression and signature selection and leaves encryption
   * selection off.
   */
  public void setAutoSelectFlags(int flags)
  {
    this.autoSelectFlags = flags;
    applyAutoSelectFlags(this.autoSelectFlags);
  }

  public int getAutoSelectFlags()
  {
    return this.autoSelectFlags;
  }

  public boolean getAllowOldPacketType()
  {
    return this.allowOldPacketType;
  }

  public void setAllowOldPacketType(boolean value)
  {
    this.allowOldPacketType = value;
  }

  public boolean getRequireEncryption()
  {
    return this.requireEncryption;
  }

  public void setRequireEncryption(boolean value)
  {
    this.requireEncryption = value;
  }

  public boolean getRequireSignature()
  {
    return this.requireSignature;
  }

  public void setRequireSignature(boolean value)
  {
    this.requireSignature = value;
  }

  public int getKeySelectionMethod()
  {
    return this.keySelectionMethod;
  }

  public void setKeySelectionMethod(int value)
  {
    this.keySelectionMethod = value;
  }

  /**
   * Returns the field's own Vector, so keys added to it by the caller are the ones used by the
   * next operation; resetState empties it.
   */
  public Vector getSigningKeys()
  {
    return this.signingKeys;
  }

  public Vector getHeaders()
  {
    return this.headers;
  }

  public Vector getEncryptionKeys() {
    return this.encryptionKeys;
  }

  public Vector getKeyRings()
  {
    return this.keyRings;
  }

  public byte[] getInputData()
  {
    return this.inputData.getBytes();
  }

  public void setInputData(byte[] data)
  {
    this.inputData.setBytes(data);
  }

  public byte[] getOutputData()
  {
    return this.outputData.getBytes();
  }

  public void setOutputData(byte[] data) {
    this.outputData.setBytes(data);
  }

  public String getInputFile()
  {
    return this.inputFile.getString();
  }

  public void setInputFile(String fileName)
  {
    this.inputFile.setString(fileName);
  }

  public String getOutputFile()
  {
    return this.outputFile.getString();
  }

  public void setOutputFile(String fileName)
  {
    this.outputFile.setString(fileName);
  }

  public String getHashAlgorithm()
  {
    return this.hashAlgorithm.getString();
  }

  public void setHashAlgorithm(String value)
  {
    this.hashAlgorithm.setString(value);
  }

  /**
   * The value is first stored as a string. If it starts with two ASCII characters and names no
   * existing file, it is treated as signature text and re-encoded with textToBytes. Otherwise it
   * is kept as set, to be read as a file path when decoding starts.
   */
  public void setDetachedSignature(String signature)
  {
    this.detachedSignatureData.setString(signature);
    if ((this.detachedSignatureData.length() >= 2) && (PgpUtil.isAsciiChar(this.detachedSignatureData.byteAt(0))) && (PgpUtil.isAsciiChar(this.detachedSignatureData.byteAt(1))) && (!PgpUtil.fileExists(this.detachedSignatureData.getString())))
    {
      this.detachedSignatureData.clear();
      PgpUtil.textToBytes(signature, this.detachedSignatureData);
    }
  }

  public String getSigningAlgorithm()
  {
    if (this.autoSignatureHashAlgorithm.length() > 0) {
      return this.autoSignatureHashAlgorithm.getString();
    }
    return getHashAlgorithm();
  }

  /**
   * Each operation method just passes its mode number to executeMode, which throws when another
   * operation is still running.
   */
  public void encrypt()
  {
    executeMode(2);
  }

  public void decryptAndVerify()
  {
    executeMode(7);
  }

  public void decrypt()
  {
    executeMode(5);
  }

  public void decryptOnly()
  {
    executeMode(8);
  }

  /**
   * Mode 1 skips stream setup and teardown and only calls resetState, through the same busy guard
   * as the other operations.
   */
  public void reset()
  {
    executeMode(1);
  }

  public void setInputStream(InputStream stream)
  {
    this.inputStream = stream;
  }

  public void setOutputStream(OutputStream stream)
  {
    this.outputStream = stream;
  }

  public void sign()
  {
    executeMode(3);
  }

  public void signAndEncrypt()
  {
    executeMode(4);
  }

  public void verifyDetached()
  {
    executeMode(6);
  }

  /**
   * Each named setting is either a query, which returns the current value as text, or an
   * assignment, which returns an empty string; any name not handled here goes to the base class.
   */
  @Override
  protected String handleSetting(ConfigSetting setting)
    throws PgpException
  {
    // A query for DetachedSignatureData is not handled here and falls to the final return of an
    // empty string.
    if (setting.isNamed("DetachedSignatureData") && !setting.isQuery()) {
      setDetachedSignature(setting.getStringValue());
    } else if (setting.isNamed("VersionHeader")) {
      if (setting.isQuery()) {
        return PgpUtil.getVersionHeader();
      }
      PgpUtil.setVersionHeader(setting.getStringValue());
    } else if (setting.isNamed("KeyIdLength")) {
      if (setting.isQuery()) {
        return "" + PgpUtil.keyIdLength;
      }
      // A global setting shared by all instances; 8 is kept and any other value, for example 16 or
      // 0, becomes 4.
      PgpUtil.keyIdLength = setting.getIntValue() == 8 ? 8 : 4;
    } else if (setting.isNamed("CloseInputStreamAfterProcess")) {
      if (setting.isQuery()) {
        return "" + this.closeInputStreamAfterProcess;
      }
      this.closeInputStreamAfterProcess = setting.getBooleanValue();
    } else if (setting.isNamed("CloseOutputStreamAfterProcess")) {
      if (setting.isQuery()) {
        return "" + this.closeOutputStreamAfterProcess;
      }
      this.closeOutputStreamAfterProcess = setting.getBooleanValue();
    } else if (setting.isNamed("RequireValidSignature")) {
      if (setting.isQuery()) {
        return "" + this.requireValidSignature;
      }
      this.requireValidSignature = setting.getBooleanValue();
    } else if (setting.isNamed("SymmetricPassphrase")) {
      if (setting.isQuery()) {
        return getPassphrase();
      }
      setPassphrase(setting.getStringValue());
    } else if (setting.isNamed("LogLevel")) {
      if (setting.isQuery()) {
        return "" + this.logLevel;
      }
      this.logLevel = setting.getIntValue();
    } else if (setting.isNamed("CompressionLevel")) {
      if (setting.isQuery()) {
        return "" + this.compressionLevel;
      }
      this.compressionLevel = setting.getIntValue();
    } else if (setting.isNamed("UseMemoryMode")) {
      if (setting.isQuery()) {
        return "" + this.useMemoryMode;
      }
      this.useMemoryMode = setting.getBooleanValue();
    } else if (setting.isNamed("PublicKeyringFile")) {
      if (setting.isQuery()) {
        return this.publicKeyringFile.getString();
      }
      this.publicKeyringFile.setString(setting.getStringValue());
    } else if (setting.isNamed("SecretKeyringFile")) {
      if (setting.isQuery()) {
        return this.secretKeyringFile.getString();
      }
      this.secretKeyringFile.setString(setting.getStringValue());
    } else if ((setting.isNamed("AutoSelectDSASignatureHashAlgorithm")) || (setting.isNamed("EnsureValidDSASignatureHashAlgorithm"))) {
      if (setting.isQuery()) {
        return "" + this.autoSelectHash;
      }
      this.autoSelectHash = setting.getBooleanValue();
    } else if (setting.isNamed("PGPZipDir")) {
      if (setting.isQuery()) {
        return this.pgpZipDirectory.getString();
      }
      this.pgpZipDirectory.setString(setting.getStringValue());
    } else if (setting.isNamed("ReadFromProgressEvent")) {
      if (setting.isQuery()) {
        return "" + this.readFromProgressEvent;
      }
      this.readFromProgressEvent = setting.getBooleanValue();
    } else if (setting.isNamed("WriteToProgressEvent")) {
      if (setting.isQuery()) {
        return "" + this.writeToProgressEvent;
      }
      this.writeToProgressEvent = setting.getBooleanValue();
    } else if (setting.isNamed("ProgressEventThreshold")) {
      if (setting.isQuery()) {
        return "" + this.progressThreshold;
      }
      this.progressThreshold = setting.getIntValue();
    } else if (setting.isNamed("AllowEmptyInput")) {
      if (setting.isQuery()) {
        return "" + this.allowEmptyInput;
      }
      this.allowEmptyInput = setting.getBooleanValue();
    } else if (setting.isNamed("UseFipsCompliantAlgorithms")) {
      if (setting.isQuery()) {
        return "" + PgpUtil.isFipsMode();
      }
      // Also a global switch rather than a field of this instance.
      PgpUtil.setFipsMode(setting.getBooleanValue());
    } else if (setting.isNamed("RecursiveDecryptMode")) {
      if (setting.isQuery()) {
        return "" + this.recursiveDecodeMode;
      }
      this.recursiveDecodeMode = setting.getIntValue();
    } else if (setting.isNamed("SplitHeaders")) {
      if (setting.isQuery()) {
        return "" + this.splitHeaders;
      }
      this.splitHeaders = setting.getBooleanValue();
    } else if (setting.isNamed("AllowOldPacketType")) {
      if (setting.isQuery()) {
        return "" + getAllowOldPacketType();
      }
      setAllowOldPacketType(setting.getBooleanValue());
    } else if (setting.isNamed("RequireEncryption")) {
      if (setting.isQuery()) {
        return "" + getRequireEncryption();
      }
      setRequireEncryption(setting.getBooleanValue());
    } else if (setting.isNamed("RequireSignature")) {
      if (setting.isQuery()) {
        return "" + getRequireSignature();
      }
      setRequireSignature(setting.getBooleanValue());
    } else if (setting.isNamed("Filename")) {
      if (setting.isQuery()) {
        return "" + this.literalFilename.getString();
      }
      this.literalFilename.setString(setting.getStringValue());
    } else if (setting.isNamed("KeySelectionMethod")) {
      if (setting.isQuery()) {
        return "" + getKeySelectionMethod();
      }
      setKeySelectionMethod(setting.getIntValue());
    } else {
      return super.handleSetting(setting);
    }
    return "";
  }

  // Modes: 0 and 1 reset, 2 to 4 encode, 5 to 8 decode
  private void executeMode(int newMode)
    throws PgpException
  {
    // The check comes before any field changes, so a call made while an operation runs, including
    // one made from inside a listener callback, fails with error 129 and leaves the running
    // operation undisturbed.
    if (this.mode != 0) {
      throw new PgpException(129, PgpUtil.errorMessage(129));
    }

    PgpException failure = null;
    try
    {
      // The mode is stored before prepareStreams because prepareStreams reads it to decide whether
      // PGPZip files are compressed.
      this.mode = newMode;
      if ((this.mode != 0) && (this.mode != 1)) {
        prepareStreams();
      }
      switch (this.mode)
      {
      case 5:
      case 6:
      case 7:
      case 8:
        logInfo("Starting PGP message decoding");
        // Modes 1 and 2 fix the recursive-decode choice here; mode 0 leaves it to parseMessage or
        // parseMessageBytes, which decide from the armor headers.
        if (this.recursiveDecodeMode == 2) {
          this.recursiveDecode = false;
        }
        else if (this.recursiveDecodeMode == 1) {
          this.recursiveDecode = true;
        }

        // Cleared before parsing so that checkMessageRequirements sees only what this message set.
        this.signatureVerified = false;
        this.decrypted = false;
        if (this.useMemoryMode) {
          parseMessageBytes();
        } else {
          parseMessage();
        }

        // Runs only after a parse that did not throw, so the flags reflect a completed decode.
        checkMessageRequirements(this.mode);

        logInfo("Finished PGP message decoding");
        break;
      case 2:
      case 3:
      case 4:
        logInfo("Starting PGP message encoding");

        // Must run before writing: the writers read the auto-selected algorithm names and the
        // integrity-protection flag that it sets.
        selectAlgorithms();
        if (this.useMemoryMode) {
          writeMessage();
        } else {
          encryptMessage();
        }

        logInfo("Finished PGP message encoding");
        break;
      case 1:
      case 0:
        resetState();
        break;
      default:
        break;
      }
    } catch (PgpException e) {
      failure = e;
    } finally {
      // The failure is reported to the listener before cleanup. finishStreams still runs, so owned
      // streams close and memory output is captured even on error, and the mode returns to 0
      // before the exception is thrown again.
      if (failure != null) {
        notifyError(failure.getCode(), failure.getMessage());
      }

      if ((this.mode != 0) && (this.mode != 1)) {
        finishStreams();
      }

      this.mode = 0;
    }

    if (failure != null)
      throw failure;
  }

  /**
   * Restores the defaults, including SHA256, AES128, zip, the two keyring file names, log level 1,
   * compression level 4 and required valid signatures, and empties all key and header lists.
   * Settings assigned only in the constructor are left as they are.
   */
  private void resetState() throws PgpException
  {
    this.mode = 0;

    this.detached = false;
    this.clearSignature = false;
    this.hashAlgorithm.setString("SHA256");
    this.passphrase.clear();
    this.symmetricAlgorithm.setString("AES128");
    this.compressionMethod.setString("zip");
    this.inputData.clear();
    this.outputData.clear();
    this.inputFile.clear();
    this.outputFile.clear();
    this.publicKeyringFile.setString("pubring.gpg");
    this.secretKeyringFile.setString("secring.gpg");
    this.autoSignatureHashAlgorithm.clear();
    this.autoEncryptionAlgorithm.clear();
    this.autoCompressionAlgorithm.clear();
    this.pgpZipDirectory.clear();
    this.zipProcessor.reset();
    this.literalFilename.clear();

    this.armored = false;
    this.overwrite = false;

    this.encryptionKeys.clear();
    this.signingKeys.clear();
    this.keyRings.clear();
    this.headers.clear();

    this.closeInputStream = false;
    this.closeOutputStream = false;
    this.logLevel = 1;
    this.requireValidSignature = true;
    this.compressionLevel = 4;

    this.totalBytes = 0L;
    this.bytesProcessed = 0L;
    this.pendingProgressBytes = 0L;

    this.autoSelectHash = true;
    this.autoSelectFlags = 0;
    this.autoSelectCompression = false;
    this.autoSelectEncryption = false;
    this.autoSelectSignature = false;

    this.readFromProgressEvent = false;
    this.writeToProgressEvent = false;
    this.progressFinished = false;
    this.allowEmptyInput = false;
    this.splitHeaders = true;
    this.useIntegrityProtection = true;
    this.signatureVerified = false;
    this.decrypted = false;
  }

  /**
   * Resets the progress counters and refuses an existing output file unless overwriting is
   * allowed. It builds any PGPZip archive, then picks the input and output streams, in that order.
   */
  private void prepareStreams()
    throws PgpException
  {
    ByteBuffer message = new ByteBuffer();

    this.bytesProcessed = 0L;
    this.totalBytes = 0L;
    this.pendingProgressBytes = 0L;
    this.progressFinished = false;

    // The existence check is skipped when output goes to the progress event or to a caller stream,
    // since neither writes to outputFile.
    if ((!this.writeToProgressEvent) && (this.outputStream == null) && (this.outputFile.length() > 0) && (!this.overwrite) && (PgpUtil.fileExists(this.outputFile.getString())))
    {
      throw new PgpException(135, "OutputFile already exists and Overwrite is False.");
    }

    // For encode modes, the directory is zipped first, and the resulting archive becomes this
    // operation's input: InputFile is used as the archive path, or inputData as an in-memory
    // buffer when no file is named.
    if ((this.pgpZipDirectory.length() > 0) && ((this.mode == 2) || (this.mode == 3) || (this.mode == 4)))
    {
      if ((this.inputFile.length() > 0) && (!this.overwrite) && (PgpUtil.fileExists(this.inputFile.getString())))
      {
        throw new PgpException(135, "PGPZip temp file already exists and Overwrite is False.");
      }

      this.zipProcessor.reset();
      this.zipProcessor.setOverwrite(this.overwrite);

      message.setString("Starting to compress PGPZip files \"");
      message.appendString(this.pgpZipDirectory.getString());
      message.appendString("\" to ");
      if (this.inputFile.length() > 0)
      {
        this.zipProcessor.setArchiveFile(this.inputFile.getString());
        message.appendString("\"");
        message.appendString(this.inputFile.getString());
        message.appendString("\"");
      }
      else {
        // inputData is cleared so the archive bytes replace any earlier message; the
        // ByteArrayInputStream made below then reads this buffer.
        this.inputData.clear();
        this.zipProcessor.setArchiveBuffer(this.inputData);
        message.appendString("memory");
      }

      logInfo(message.getString());

      this.zipProcessor.addFiles(this.pgpZipDirectory.getString());
      this.zipProcessor.compress();
      logInfo("Finished compressing PGPZip files");
    }

    this.closeOutputStream = false;
    this.closeInputStream = false;

    // Input priority is the progress event first, then a caller stream, then inputFile, then
    // inputData.
    if (this.readFromProgressEvent)
    {
      logDebug("Starting to read data from Progress event");
      this.inputStream = new ProgressInputStream(this);
      this.closeInputStream = true;
    }
    else if (this.inputStream == null)
    {
      if (this.inputFile.length() > 0)
      {
        try
        {
          logInfo("Starting to read data from \"" + this.inputFile.getString() + "\"");
          this.inputStream = new FileInputStream(this.inputFile.getString());
        }
        catch (FileNotFoundException e)
        {
          throw new PgpException(115, "An I/O exception has occurred: " + PgpException.describe(e));
        }
      }
      else
      {
        logDebug("Starting to read data from InputMessage property");

        this.inputStream = new ByteArrayInputStream(this.inputData.getBytes());
      }

      this.closeInputStream = true;
    }
    else
    {
      logDebug("Starting to read data from InputStream property");
      // A caller stream is closed only if CloseInputStreamAfterProcess says so.
      this.closeInputStream = this.closeInputStreamAfterProcess;
    }
    try
    {
      // available() is only an estimate for many streams, which is why updateProgress caps the
      // percentage at 100; -1 here makes updateProgress report -1.
      this.totalBytes = this.inputStream.available();
    }
    catch (Exception e) {
      this.totalBytes = -1L;
    }

    // Output priority mirrors the input: progress event, caller stream, outputFile, then an
    // in-memory ByteArrayOutputStream whose bytes finishStreams copies into outputData.
    if (this.writeToProgressEvent)
    {
      logDebug("Starting to write data to Progress event");
      this.outputStream = new ProgressOutputStream(this);
      this.closeOutputStream = true;
    }
    else if (this.outputStream == null)
    {
      if (this.outputFile.length() > 0)
      {
        try
        {
          logInfo("Starting to write data to \"" + this.outputFile.getString() + "\"");
          this.outputStream = new FileOutputStream(this.outputFile.getString());
        }
        catch (FileNotFoundException e)
        {
          throw new PgpException(116, "An I/O exception has occurred: " + PgpException.describe(e));
        }
      }
      else
      {
        logDebug("Starting to write data to OutputMessage property");

        this.outputStream = new ByteArrayOutputStream();
      }

      this.closeOutputStream = true;
    }
    else
    {
      logDebug("Starting to write data to OutputStream property");
      this.closeOutputStream = this.closeOutputStreamAfterProcess;
    }
  }

  /**
   * Logs where data went, closes only the streams marked for closing and nulls those fields so the
   * next operation opens fresh ones, then extracts a PGPZip archive when decoding. A caller stream
   * that is not closed stays set and is reused by the next operation.
   */
  private void finishStreams()
    throws PgpException
  {
    ByteBuffer message = new ByteBuffer();

    if (this.inputFile.length() > 0)
    {
      message.setString("Finished reading data from file \"");
      message.appendString(this.inputFile.getString());
      message.appendString("\"");
      logInfo(message.getString());
    }
    else {
      logDebug("Finished reading data");
    }
    if (this.outputFile.length() > 0)
    {
      message.setString("Finished writing data to file \"");
      message.appendString(this.outputFile.getString());
      message.appendString("\"");
      logInfo(message.getString());
    }
    else {
      logDebug("Finished writing data");
    }
    try
    {
      if ((this.closeInputStream) && (this.inputStream != null))
      {
        logTrace("Closing input stream");
        this.inputStream.close();
        this.inputStream = null;
      }

      if ((this.closeOutputStream) && (this.outputStream != null))
      {
        logTrace("Closing output stream");
        // Any ByteArrayOutputStream being closed, including one supplied by the caller, has its
        // bytes copied into outputData before closing.
        if ((this.outputStream instanceof ByteArrayOutputStream)) {
          this.outputData.setBytes(((ByteArrayOutputStream)this.outputStream).toByteArray());
        }
        this.outputStream.close();
        this.outputStream = null;
      }
    }
    catch (IOException e)
    {
      throw new PgpException(116, "Error writing data.");
    }
    // Extraction applies to modes 5, 6 and 7 but not 8, and reads the decoded output from
    // outputFile or from outputData.
    if ((this.pgpZipDirectory.length() > 0) && ((this.mode == 5) || (this.mode == 6) || (this.mode == 7)))
    {
      this.zipProcessor.reset();
      this.zipProcessor.setOverwrite(this.overwrite);
      this.zipProcessor.setExtractDirectory(this.pgpZipDirectory.getString());

      message.setString("Starting to extract PGPZip files from ");
      if (this.outputFile.length() > 0)
      {
        this.zipProcessor.setArchiveFile(this.outputFile.getString());
        message.appendString("\"");
        message.appendString(this.outputFile.getString());
        message.appendString("\"");
      }
      else {
        this.zipProcessor.setArchiveData(this.outputData.getBytes());

        message.appendString("memory");
      }

      message.appendString(" to \"");
      message.appendString(this.pgpZipDirectory.getString());
      message.appendString("\"");

      boolean isArchive = false;
      try
      {
        this.zipProcessor.openArchive();
        isArchive = true;
      }
      catch (PgpException e)
      {
        // the output is not a PGPZip archive, nothing to extract
      }

      if (isArchive) {
        logInfo(message.getString());

        this.zipProcessor.extract();
        logInfo("Finished extracting PGPZip files");
      }
    }
  }

  /**
   * Copies the configured names into the auto fields, then may replace them with choices taken
   * from the keys' preferences. The flags say whether this is signing, encrypting or both, and
   * encrypting is dropped when the configured symmetric algorithm maps to id 0.
   */
  private void selectAlgorithms()
    throws PgpException
  {
    this.autoSignatureHashAlgorithm.assign(this.hashAlgorithm);
    this.autoCompressionAlgorithm.assign(this.compressionMethod);
    this.autoEncryptionAlgorithm.assign(this.symmetricAlgorithm);

    ByteBuffer buffer = new ByteBuffer();

    byte compression = PgpUtil.compressionId(getCompressionMethod());
    boolean signing = (this.mode == 3) || (this.mode == 4);

    boolean encrypting = (this.mode == 2) || (this.mode == 4);

    if (encrypting && (PgpUtil.symmetricAlgorithmId(getSymmetricAlgorithm()) == 0)) {
      encrypting = false;
    }
    // Each signing key with a secret key overwrites hash and compression in turn, so the last such
    // key decides. With autoSelectHash, the hash carried from the previous key is passed to
    // hashForKey again for the next one.
    if (signing && ((this.autoSelectHash) || (this.autoSelectSignature) || (this.autoSelectCompression)))
    {
      byte hash = 0;

      boolean hasSigningKey = false;
      Vector keys = this.signingKeys;
      for (int index = 0; index < keys.size(); index++)
      {
        PgpKey key = (PgpKey)keys.get(index);

        if (key.hasSecretKey())
        {
          hasSigningKey = true;

          if (this.autoSelectSignature)
          {
            buffer.clear();
            key.preferredHashAlgorithms(buffer);
            hash = buffer.byteAt(0);
          }

          // When the message is also encrypted, the compression choice is left to the recipients'
          // preferences in the loop below.
          if ((!encrypting) && (this.autoSelectCompression))
          {
            buffer.clear();
            key.preferredCompressionAlgorithms(buffer);
            compression = buffer.byteAt(0);
          }

          if (this.autoSelectHash)
          {
            if (hash == 0) {
              hash = PgpUtil.hashAlgorithmId(getHashAlgorithm());
            }
            hash = PgpUtil.hashForKey(key.getAlgorithm(), key.getKeySize(), hash);
          }
        }
      }

      // Nothing is logged or stored when no signing key holds a secret key; the configured hash
      // copied above stays in place.
      if (((this.autoSelectHash) || (this.autoSelectSignature)) && hasSigningKey)
      {
        this.autoSignatureHashAlgorithm.setString(PgpUtil.hashAlgorithmName(hash));

        buffer.setString("Automatically selected signature hash algorithm: \"");
        buffer.appendString(this.autoSignatureHashAlgorithm.getString());
        buffer.appendString("\"");
        logInfo(buffer.getString());
      }
    }

    if (encrypting)
    {
      // set again for each message: only a key without features turns it off
      this.useIntegrityProtection = true;
      byte cipher = 0;
      Vector keys = this.encryptionKeys;
      // As with signing, the last recipient with a public or secret key decides the cipher and
      // compression; cipher starts at 0 and is changed only by autoSelectEncryption.
      for (int index = 0; index < keys.size(); index++) {
        PgpKey key = (PgpKey)keys.get(index);

        if ((key.hasPublicKey()) || (key.hasSecretKey()))
        {
          if (this.autoSelectEncryption)
          {
            buffer.clear();
            key.preferredSymmetricAlgorithms(buffer);
            cipher = buffer.byteAt(0);
          }

          if (this.autoSelectCompression)
          {
            buffer.clear();
            key.preferredCompressionAlgorithms(buffer);
            compression = buffer.byteAt(0);
          }
          // keys without the integrity protection feature get the old packet type
          if ((this.allowOldPacketType) && (key.getFeatures() == 0)) {
            this.useIntegrityProtection = false;
          }
        }
      }

      if (this.autoSelectEncryption)
      {
        this.autoEncryptionAlgorithm.setString(PgpUtil.symmetricAlgorithmName(cipher));

        buffer.setString("Automatically selected encryption algorithm: \"");
        buffer.appendString(this.autoEncryptionAlgorithm.getString());
        buffer.appendString("\"");
        logInfo(buffer.getString());
      }
    }

    // compression still holds the configured method's id unless a key preference replaced it, so
    // with the flag on but no usable key the configured method is written back under its canonical
    // name.
    if (this.autoSelectCompression)
    {
      this.autoCompressionAlgorithm.setString(PgpUtil.compressionName(compression));

      buffer.setString("Automatically selected compression method: \"");
      buffer.appendString(this.autoCompressionAlgorithm.getString());
      buffer.appendString("\"");
      logInfo(buffer.getString());
    }
  }

  /**
   * Streaming decode. Modes 6 and 7 with a detached signature hash the input against that
   * signature. Otherwise the input is opened as a possibly armored message, its headers are
   * collected, and the message is read as a clear-signed text or as a packet stream.
   */
  private void parseMessage()
    throws PgpException
  {
    boolean detachedMode = false;
    boolean clearSigned = false;

    ArmoredMessage armoredMessage = new ArmoredMessage();
    this.headers.clear();

    // A detached signature is used only by the verify modes; in other modes it stays stored and
    // the input is decoded as a normal message.
    if ((this.detachedSignatureData != null) && (this.detachedSignatureData.length() > 0) && ((this.mode == 6) || (this.mode == 7)))
    {
      detachedMode = true;
      logInfo("Detached signature specified.");

      if (PgpUtil.fileExists(this.detachedSignatureData.getString()))
      {
        ByteBuffer buffer = new ByteBuffer();

        buffer.setString("Read deatched signature data from: \"");
        buffer.appendChars(this.detachedSignatureData.getString(), this.detachedSignatureData.length());
        buffer.appendString("\"");
        logInfo(buffer.getString());

        buffer.clear();
        PgpUtil.readFile(this.detachedSignatureData.getString(), buffer);
        this.detachedSignatureData.assign(buffer);
      }

      logDebug("Checking if detached signature is ASCII armored or not");
      // A first byte that is ASCII marks armored text, whose type must be 5, the type writeMessage
      // gives a detached signature; binary data is passed straight on to verifyDetachedSignature.
      if (PgpUtil.isAsciiChar(this.detachedSignatureData.getBytes()[0]))
      {
        logDebug("Detached signature is ASCII armored, starting to decode");

        armoredMessage.decode(this.detachedSignatureData, false);
        logDebug("ASCII armored decoding complete");

        if (armoredMessage.getType() != 5) throw new PgpException(119, "Not a signature message.");
        verifyDetachedSignature(armoredMessage.getData(), armoredMessage.getDataLength());
      }
      else
      {
        logDebug("Detached signature is not ASCII armored");
        verifyDetachedSignature(this.detachedSignatureData.getBytes(), this.detachedSignatureData.length());
      }
      // Cleared after use, so a second operation needs the signature set again.
      this.detachedSignatureData.clear();
    }
    else {
      armoredMessage.setListener(this);
      armoredMessage.open(this.inputStream, this.allowEmptyInput);
    }
    // 99 is the type encryptMessage sets for unarmored output, so no armor headers are read in
    // that case.
    if (armoredMessage.getType() != 99)
    {
      logDebug("Starting to read message headers");

      for (int index = 0; index < armoredMessage.getHeaderCount(); index++) {
        this.headers.add(new HeaderEntry(armoredMessage.getHeaderName(index), armoredMessage.getHeaderValue(index)));
      }

      logDebug("Finished reading message headers");
    }

    // In automatic mode, recursive decoding is turned on only if some header value contains "PGP
    // Command Line"; the loop stops at the first match.
    if (this.recursiveDecodeMode == 0) {
      this.recursiveDecode = false;

      int headerCount = armoredMessage.getHeaderCount();
      for (int index = 0; index < headerCount; index++) {
        ByteBuffer headerValue = new ByteBuffer();
        headerValue.setString(armoredMessage.getHeaderValue(index));

        if (headerValue.find("PGP Command Line") >= 0) {
          this.recursiveDecode = true;
          logDebug("Found special version header, will recursive decode the message.");

          break;
        }
      }
    }

    if ((!detachedMode) && (armoredMessage.getType() != 99))
    {
      logDebug("Message is ASCII armored, starting to decode");

      // Type 6, written by writeClearSignedMessage, is a clear-signed text; its signature is
      // checked in readClearSignature and packet processing is skipped.
      if (armoredMessage.getType() == 6)
      {
        clearSigned = true;
        readClearSignature(armoredMessage);
      }
      else if (armoredMessage.getType() == 5)
      {
        logInfo("Warning: Not a signed message.");
      }
    }

    if ((!detachedMode) && (!clearSigned))
    {
      DecryptState decryptState = new DecryptState();
      logInfo("Starting to read packets");
      // Mode 8 only lists recipients, modes 5 and 7 decrypt, and modes 6 and 7 verify; one fresh
      // DecryptState is shared by all nested layers.
      processPackets(armoredMessage, this.mode == 8, (this.mode == 5) || (this.mode == 7), (this.mode == 6) || (this.mode == 7), decryptState);

      logInfo("Finished reading packets");
    }
  }

  /**
   * Reads packets one at a time from source. The first packet fixes the kind of the group, and
   * kind stays fixed until a one-pass packet sets it back to 0. Packets accumulate in packets, so
   * decryptPacket can find the key packets read before the encrypted data. Compressed and
   * decrypted layers recurse with the same DecryptState, so one-pass counts and digests carry
   * across them.
   */
  private void processPackets(PacketSource source, boolean recipientsOnly, boolean decrypting, boolean verifying, DecryptState decryptState)
  {
    // 1 encrypted, 2 signed, 3 compressed, 4 literal, 5 one-pass signature
    int kind = 0;

    Vector packets = new Vector();

    Vector pendingSignatures = new Vector();
    byte[] data = new byte[131072];

    for (;;)
    {
      int previousSize = packets.size();

      logDebug("Reading next packet");
      PacketDecoder.readElementStream(source, packets);

      // No new packet means the source is exhausted; any one-pass packet still waiting for its
      // signature, or any signature still waiting for data, is an error.
      if (packets.size() <= previousSize)
      {
        logDebug("No more packets");
        if ((decryptState.onePassCount > 0) || (pendingSignatures.size() > 0)) {
          throw new PgpException(134, "Unsupported signature structure.");
        }
        return;
      }

      Packet packet = (Packet)packets.get(previousSize);

      logPacket(packet);

      if (kind == 0)
      {
        // The tags cast below to public-key, passphrase, symmetric and integrity-protected packets
        // all open an encrypted group; tag 10 is logged as a marker and leaves the kind at 0.
        if ((packet.getTag() == 1) || (packet.getTag() == 3) || (packet.getTag() == 9) || (packet.getTag() == 18))
        {
          kind = 1;
          logInfo("Found encrypted packet");
        }
        else if (packet.getTag() == 2)
        {
          kind = 2;
          logInfo("Found signed packet");
        }
        else if (packet.getTag() == 4) {
          kind = 5;
          logInfo("Found one-pass signature packet");
        }
        else if (packet.getTag() == 8) {
          kind = 3;
          logInfo("Found compressed packet");
        }
        else if (packet.getTag() == 11) {
          kind = 4;
          logInfo("Found literal packet");
        }
        else if (packet.getTag() == 10) {
          logInfo("Skip marker packet");
        }
        else {
          throw new PgpException(123, "Unknown PGP message type");
        }
      }

      switch (kind)
      {
      case 1:
      {
        ByteBuffer keyId = new ByteBuffer();
        // Key packets only announce recipients here; decryptPacket reads them again once the
        // encrypted data packet arrives.
        if (packet.getTag() == 1)
        {
          PublicKeyEncryptedPacket keyPacket = (PublicKeyEncryptedPacket)packet;
          keyId.clear();
          PgpUtil.toHex(keyPacket.getKeyId(), 8, keyId);

          notifyRecipient(keyId.getString(), PgpUtil.publicKeyAlgorithmName(keyPacket.getPublicKeyAlgorithm()));
        }
        else if ((packet.getTag() == 9) || (packet.getTag() == 18))
        {
          // Recipient listing, mode 8, stops at the encrypted data without decrypting it.
          if (recipientsOnly)
            return;
          decryptPacket(packet, packets, recipientsOnly, decrypting, verifying, decryptState);
        }
        break;
      }
      case 2:
      case 4:
        if (packet.getTag() == 11)
        {
          logInfo("Starting to output message");

          LiteralDataPacket literalPacket = (LiteralDataPacket)packet;

          // The literal contents are first tried as a PGP message of their own; when that fails
          // with one of the format errors rethrowMessageError lets pass, the packet is rewound and
          // output as plain data.
          if (this.recursiveDecode)
          {
            try
            {
              logInfo("trying to recursive decode.");

              processPackets(literalPacket, recipientsOnly, decrypting, verifying, new DecryptState());
            }
            catch (Exception e)
            {
              rethrowMessageError(e);
              logInfo("Rrecursive decode fail, rolling back.");
              literalPacket.rewind();
            }
          }
          try
          {
            int count;
            do
            {
              count = literalPacket.readData(data, 131072);

              if (count > 0) {
                if (verifying)
                {
                  // If no one-pass packet or earlier signature has set up a digest, digests for
                  // all seven default hash algorithms are created, so verifyByHash can find one
                  // whatever algorithm a signature uses.
                  if (decryptState.digests.size() <= 0) {
                    for (int index = 0; index < 7; index++) {
                      decryptState.hashAlgorithms.appendByte(DefaultSubpacketValues.hashAlgorithms[index]);

                      Digest digest = PgpUtil.createDigest(DefaultSubpacketValues.hashAlgorithms[index]);
                      decryptState.digests.add(digest);
                    }
                  }
                  try
                  {
                    for (int index = 0; index < decryptState.digests.size(); index++)
                      PgpUtil.updateDigestRange((Digest)decryptState.digests.get(index), data, 0, count);
                  }
                  catch (CryptoException e)
                  {
                    throw new PgpException(e);
                  }
                }
                // Output is written as it is hashed, so data reaches the output before any
                // signature over it has been checked.
                this.outputStream.write(data, 0, count);
              }
            }
            while (count >= 0);
          }
          catch (IOException e)
          {
            throw new PgpException(e, 116, "Error writing data.");
          }

          this.literalFilename.setString(literalPacket.getFileName());

          logInfo("Finished outputting message");

          // Signatures that came before this literal data are checked now that their digests cover
          // it; verifyByHash picks each digest by hash id, so their order does not matter.
          for (int index = 0; index < pendingSignatures.size(); index++) {
            logInfo("Starting to verify message");
            verifyByHash((SignaturePacket)pendingSignatures.get(index), decryptState.hashAlgorithms, decryptState.digests);
            logInfo("Finished verifying message");
          }
          pendingSignatures.clear();
        }
        else if (packet.getTag() == 2)
        {
          if (verifying) {
            // A signature after the data closes one open one-pass packet; the count goes down
            // first, so an unmatched signature adds a pending one instead.
            if (decryptState.onePassCount > 0)
            {
              logInfo("Starting to verify message");
              decryptState.onePassCount -= 1;
              verifyByHash((SignaturePacket)packet, decryptState.hashAlgorithms, decryptState.digests);
              logInfo("Finished verifying message");
            }
            else {
              // signature precedes the literal data: hash now, verify after output
              int hashId = ((SignaturePacket)packet).getHashAlgorithm();

              pendingSignatures.add(packet);

              decryptState.hashAlgorithms.appendByte((byte)(hashId & 0xFF));

              Digest digest = PgpUtil.createDigest(hashId);
              decryptState.digests.add(digest);
            }
          }
          else {
            // Not fatal: the listener is told and decoding goes on.
            notifyError(119, "A signature was detected, but not verified.");
          }
        }
        break;
      case 3:
        if (packet.getTag() == 8)
        {
          logInfo("Starting to decompress message");

          CompressedDataPacket compressedPacket = (CompressedDataPacket)packet;

          processPackets(compressedPacket, recipientsOnly, decrypting, verifying, decryptState);

          logInfo("Finished decompressing message");
        }
        break;
      // When not verifying, the one-pass packet is ignored; onePassCount stays 0 and any later
      // signature is handled as not verified.
      case 5:
      {
        logInfo("Found One-pass signature, starting to compute hash");
        if (verifying) {
          decryptState.onePassCount += 1;
          OnePassSignaturePacket onePassPacket = (OnePassSignaturePacket)packet;

          decryptState.hashAlgorithms.appendByte((byte)(onePassPacket.getHashAlgorithm() & 0xFF));

          Digest digest = PgpUtil.createDigest(onePassPacket.getHashAlgorithm());
          decryptState.digests.add(digest);
        }
        // Back to 0 so the next packet, usually the literal data or another one-pass packet,
        // chooses the group again.
        kind = 0;
        break;
      }
      default:
        break;
      }
    }
  }

  /**
   * Looks for a session key first with an exact key id match or the passphrase, then with wildcard
   * keys. It checks the symmetric algorithm and decrypts the data packet into a nested
   * processPackets call.
   */
  private void decryptPacket(Packet encryptedPacket, Vector packets, boolean recipientsOnly, boolean decrypting, boolean verifying, DecryptState decryptState)
    throws PgpException
  {
    ByteBuffer keyId = new ByteBuffer();
    ByteBuffer sessionKey = new ByteBuffer();
    byte algorithm = 0;

    // The loop stops at the first packet that yields a session key, so the earliest matching key
    // or passphrase packet wins.
    for (int index = 0; (sessionKey.length() <= 0) && (index < packets.size()); index++) {
      Packet packet = (Packet)packets.get(index);

      if (packet.getTag() == 1) {
        PublicKeyEncryptedPacket keyPacket = (PublicKeyEncryptedPacket)packet;
        keyId.clear();
        PgpUtil.toHex(keyPacket.getKeyId(), 8, keyId);

        // Decryption keys come from signingKeys through findSigningKey, which requires a secret
        // key.
        PgpKey key = findSigningKey(keyId.getString(), false);
        if (key != null) {
          key.setListener(this);
          key.decryptSessionKey(keyPacket);
          sessionKey.setData(keyPacket.getSessionKey(), keyPacket.getSessionKeyLength());

          algorithm = keyPacket.getSymmetricAlgorithm();
        }
      }
      else if ((packet.getTag() == 3) && (!PgpUtil.isEmpty(getPassphrase())))
      {
        SymmetricKeyEncryptedPacket passphrasePacket = (SymmetricKeyEncryptedPacket)packet;

        passphrasePacket.deriveSessionKey(getPassphrase(), sessionKey);

        algorithm = passphrasePacket.getSymmetricAlgorithm();
      }
    }

    ByteBuffer message = new ByteBuffer();
    message.setString("Symmetric algorithm is: ");
    message.appendString(PgpUtil.symmetricAlgorithmName(algorithm));
    logInfo(message.getString());

    // second pass also accepts wildcard keys
    for (int index = 0; (sessionKey.length() <= 0) && (index < packets.size()); index++) {
      Packet packet = (Packet)packets.get(index);

      if (packet.getTag() == 1) {
        PublicKeyEncryptedPacket keyPacket = (PublicKeyEncryptedPacket)packet;
        keyId.clear();
        PgpUtil.toHex(keyPacket.getKeyId(), 8, keyId);

        PgpKey key = findSigningKey(keyId.getString(), true);
        if (key != null) {
          key.setListener(this);
          key.decryptSessionKey(keyPacket);
          sessionKey.setData(keyPacket.getSessionKey(), keyPacket.getSessionKeyLength());
          algorithm = keyPacket.getSymmetricAlgorithm();
        }
      }
    }

    if (sessionKey.length() <= 0) throw new PgpException(130, "The required decryption key was not specified.");

    // Only ids among the first eight entries of DefaultSubpacketValues.symmetricAlgorithms are
    // accepted; any other id fails with 125 before decryption starts.
    if (!PgpUtil.containsAlgorithm(DefaultSubpacketValues.symmetricAlgorithms, 8, algorithm))
    {
      ByteBuffer error = new ByteBuffer();
      error.setString("Unsupported symmetric algorithm: ");
      error.appendString(PgpUtil.symmetricAlgorithmName(algorithm));
      error.appendString(".");

      throw new PgpException(125, error.getString());
    }
    logDebug("Decrypted packets:");

    if (encryptedPacket.getTag() == 9) {
      SymmetricallyEncryptedPacket symmetricPacket = (SymmetricallyEncryptedPacket)encryptedPacket;
      symmetricPacket.initDecryption(sessionKey.getBytes(), sessionKey.length(), algorithm);
      processPackets(symmetricPacket, recipientsOnly, decrypting, verifying, decryptState);
    } else if (encryptedPacket.getTag() == 18) {
      IntegrityProtectedPacket protectedPacket = (IntegrityProtectedPacket)encryptedPacket;
      protectedPacket.initDecryption(sessionKey.getBytes(), sessionKey.length(), algorithm);

      processPackets(protectedPacket, recipientsOnly, decrypting, verifying, decryptState);

      // The integrity check runs after the inner packets were processed and their data written to
      // the output, so its failure is raised after that output.
      protectedPacket.verifyIntegrity();
    }

    // Set only when decryption and the nested processing finished without an exception.
    this.decrypted = true;
  }

  /**
   * Hashes the clear text of a clear-signed message while copying it to the output, then reads the
   * signature block after the text and verifies each signature packet against the matching digest.
   */
  private void readClearSignature(ArmoredMessage armoredMessage)
  {
    ByteBuffer message = new ByteBuffer();
    ByteBuffer hashHeader = new ByteBuffer();

    hashHeader.setString(armoredMessage.getHashHeader());

    Vector digests = new Vector();
    ByteBuffer hashIds = new ByteBuffer();

    // The hash header is a comma list. For "SHA256, SHA512" (14 chars) the first round takes 0 to
    // 6 as "SHA256"; end becomes 7, the next round finds no comma, takes " SHA512" and trims it,
    // and end 15 ends the loop.
    if (hashHeader.length() > 0)
    {
      int end = 0;

      ByteBuffer hashName = new ByteBuffer();
      do {
        int start = end;
        int comma = hashHeader.indexOf(",", start);

        end = comma < 0 ? hashHeader.length() : comma;
        hashName.setChars(hashHeader.substring(start), end - start);
        hashName.trim();
        hashIds.appendByte(PgpUtil.hashAlgorithmId(hashName.getString()));
        digests.add(PgpUtil.createDigest(PgpUtil.hashAlgorithmId(hashName.getString())));
      }
      while (++end <= hashHeader.length());
    }
    else
    {
      // Without a hash header, all seven default algorithms are hashed so any signature found
      // later has a digest.
      for (int index = 0; index < 7; index++) {
        hashIds.appendByte(DefaultSubpacketValues.hashAlgorithms[index]);
        digests.add(PgpUtil.createDigest(DefaultSubpacketValues.hashAlgorithms[index]));
      }
    }

    byte[] buffer = new byte[131072];
    ByteBuffer canonicalText = new ByteBuffer();
    ByteBuffer pendingText = new ByteBuffer();
    int count;
    do {
      try {
        count = armoredMessage.read(buffer, 131072, true);

        if (count > 0)
        {
          canonicalText.clear();
          // The canonicalized text is hashed while the bytes as read go to the output; whatever
          // canonicalizeText leaves in pendingText is canonicalized and hashed once the text is
          // exhausted.
          PgpUtil.canonicalizeText(buffer, count, false, canonicalText, pendingText);

          for (int index = 0; index < digests.size(); index++) {
            PgpUtil.updateDigestRange((Digest)digests.get(index), canonicalText.getBytes(), 0, canonicalText.length());
          }
          this.outputStream.write(buffer, 0, count);
        }
        else
        {
          ByteBuffer tail = new ByteBuffer();

          PgpUtil.canonicalize(pendingText, tail);
          if (tail.length() > 0) {
            for (int index = 0; index < digests.size(); index++) {
              PgpUtil.updateDigest((Digest)digests.get(index), tail.getBytes(), tail.length());
            }
          }
        }
      } catch (IOException e) {
        throw new PgpException(e, 116, "Error writing data.");
      }
      catch (CryptoException e)
      {
        throw new PgpException(e);
      }
    }
    while (count >= 0);

    ByteBuffer signatureData = new ByteBuffer();
    int read;
    do
    {
      // With false, read returns the signature block that follows the text instead of the text
      // itself.
      read = armoredMessage.read(buffer, 131072, false);

      if (read > 0)
        signatureData.appendBytes(buffer, read);
    }
    while (read >= 0);

    Vector signaturePackets = new Vector();

    PacketDecoder.readElements(signaturePackets, signatureData.getBytes(), signatureData.length());

    message.setString("Packets in clear signature: count = ");
    message.appendInt(signaturePackets.size());
    logDebug(message.getString());
    logPackets(signaturePackets);

    for (int index = 0; index < signaturePackets.size(); index++) {
      Packet packet = (Packet)signaturePackets.get(index);

      if (packet.getTag() == 2)
        verifyByHash((SignaturePacket)packet, hashIds, digests);
    }
  }

  /**
   * Reports the signature to the listener, looks up the signer among keyRings, and either throws
   * or reports the result. With requireValidSignature on, a missing key or failed check throws
   * before notifySignatureResult, so signatureVerified is set only by a success.
   */
  private void verifySignature(SignaturePacket signaturePacket, Digest digest)
  {
    ByteBuffer keyId = new ByteBuffer();

    PgpUtil.toHex(signaturePacket.getIssuerKeyId(), 8, keyId);
    notifySignature(keyId.getString(), PgpUtil.hashAlgorithmName(signaturePacket.getHashAlgorithm()), PgpUtil.publicKeyAlgorithmName(signaturePacket.getKeyAlgorithm()));

    // 0 verified, 1 failed, 2 key not found
    int result = 2;

    PgpKey key = findEncryptionKey(keyId.getString());
    if (key != null) {
      result = key.verify(signaturePacket, keyId.getString(), digest) ? 0 : 1;
    }

    if (this.requireValidSignature)
    {
      if (result == 2) {
        throw new PgpException(114, "The required signer key could not be found.");
      }
      if (result == 1) {
        throw new PgpException(119, "The signature could not be verified.");
      }
    }

    notifySignatureResult(keyId.getString(), result);
  }

  /**
   * Makes one digest per signature packet, in packet order. It hashes the whole input while
   * copying it to the output, then checks each signature with the digest made for it, using a
   * counter that follows the same order.
   */
  private void verifyDetachedSignature(byte[] signatureData, int length)
  {
    Vector packets = new Vector();

    ByteBuffer message = new ByteBuffer();
    PacketDecoder.readElements(packets, signatureData, length);

    message.setString("Packets in detached signature: count = ");
    message.appendInt(packets.size());
    logDebug(message.getString());
    logPackets(packets);

    Vector digests = new Vector();

    for (int index = 0; index < packets.size(); index++) {
      Packet packet = (Packet)packets.get(index);

      if (packet.getTag() == 2) {
        digests.add(PgpUtil.createDigest(((SignaturePacket)packet).getHashAlgorithm()));
      }
    }

    try
    {
      byte[] buffer = new byte[131072];
      boolean hasInput = false;
      int read;

      while ((read = this.inputStream.read(buffer)) > 0) {
        hasInput = true;

        for (int index = 0; index < digests.size(); index++) {
          PgpUtil.updateDigestRange((Digest)digests.get(index), buffer, 0, read);
        }
        this.outputStream.write(buffer, 0, read);

        reportProgress((long)read);
      }

      // Empty input is refused unless AllowEmptyInput is on; the signatures are still checked over
      // zero bytes when it is allowed.
      if ((!this.allowEmptyInput) && (!hasInput)) throw new PgpException(141, PgpUtil.errorMessage(141));
    } catch (IOException e) {
      throw new PgpException(115, "An I/O exception has occurred: " + PgpException.describe(e));
    }
    catch (CryptoException e)
    {
      throw new PgpException(e);
    }

    int digestIndex = 0;

    for (int index = 0; index < packets.size(); index++) {
      Packet packet = (Packet)packets.get(index);

      if (packet.getTag() == 2)
        verifySignature((SignaturePacket)packet, (Digest)digests.get(digestIndex++));
    }
  }

  /**
   * In-memory decode: the whole input, or the detached signature in the verify modes, is read into
   * one buffer, unarmored if its first byte is ASCII, parsed into a packet list and handed to
   * processPacketList.
   */
  private void parseMessageBytes()
    throws PgpException
  {
    ByteBuffer data = new ByteBuffer();

    boolean detachedMode = false;
    if ((this.detachedSignatureData != null) && (this.detachedSignatureData.length() > 0) && ((this.mode == 6) || (this.mode == 7)))
    {
      detachedMode = true;
      logInfo("Detached signature specified, starting to verify detached signature");

      if (PgpUtil.fileExists(this.detachedSignatureData.getString()))
      {
        ByteBuffer buffer = new ByteBuffer();

        buffer.setString("Read deatched signature data from: \"");
        buffer.appendChars(this.detachedSignatureData.getString(), this.detachedSignatureData.length());
        buffer.appendString("\"");
        logInfo(buffer.getString());

        buffer.clear();
        PgpUtil.readFile(this.detachedSignatureData.getString(), buffer);
        this.detachedSignatureData.assign(buffer);
      }

      data.assign(this.detachedSignatureData);
      this.detachedSignatureData.clear();
    }
    else
    {
      readStreamInto(this.inputStream, data);
      if ((!this.allowEmptyInput) && (data.length() <= 0)) throw new PgpException(141, PgpUtil.errorMessage(141));
    }

    // Reached with no data only when empty input is allowed, or when a detached signature file
    // turned out empty; nothing is decoded then.
    if (data.length() <= 0) return;

    this.headers.clear();

    if (PgpUtil.isAsciiChar(data.getBytes()[0])) {
      ArmoredMessage armoredMessage = new ArmoredMessage();

      logInfo("Message is ASCII armored, starting to decode ASCII armor");

      armoredMessage.decode(data, false);
      // From here on, data holds the unarmored bytes, so the type checks and the packet parse
      // below work on them.
      data.setData(armoredMessage.getData(), armoredMessage.getDataLength());

      for (int index = 0; index < armoredMessage.getHeaderCount(); index++) {
        this.headers.add(new HeaderEntry(armoredMessage.getHeaderName(index), armoredMessage.getHeaderValue(index)));
      }

      // A clear-signed message is fully handled by writeClearSigned, so packet processing is
      // skipped.
      if (armoredMessage.getType() == 6) {
        writeClearSigned(armoredMessage.getClearText(), armoredMessage.getData(), armoredMessage.getDataLength());

        return;
      }
      if (armoredMessage.getType() == 5) {
        if (detachedMode) {
          verifyDetachedSignature(armoredMessage.getData(), armoredMessage.getDataLength());

          return;
        }

        logInfo("Warning: Not a signed message.");
      }

      if (this.recursiveDecodeMode == 0) {
        this.recursiveDecode = false;

        int headerCount = armoredMessage.getHeaderCount();
        for (int index = 0; index < headerCount; index++) {
          ByteBuffer headerValue = new ByteBuffer();
          headerValue.setString(armoredMessage.getHeaderValue(index));

          if (headerValue.find("PGP Command Line") >= 0) {
            this.recursiveDecode = true;
            logDebug("Found special Version header, will recursive decode the message.");

            break;
          }
        }
      }
    }
    else if (detachedMode) {
      verifyDetachedSignature(data.getBytes(), data.length());
    }

    Vector packets = new Vector();

    PacketDecoder.readElements(packets, data.getBytes(), data.length());
    logInfo("Starting to decode packets");
    logPackets(packets);

    processPacketList(packets, this.mode == 8, (this.mode == 5) || (this.mode == 7), (this.mode == 6) || (this.mode == 7));

    logInfo("Finished decoding packets");
  }

  /**
   * Works through the list as a state machine and changes the list in place: encrypted, compressed
   * and signed groups are replaced by their contents and scanned again from the same position. The
   * index runs one past the end, where packet is null, so a group that ends the list is still
   * closed.
   */
  private void processPacketList(Vector packets, boolean recipientsOnly, boolean decrypting, boolean verifying)
  {
    if ((packets == null) || (packets.size() <= 0)) return;

    // 1 encrypted, 2 signed, 3 compressed, 4 literal; start is the first packet of the current group
    int state = 0;
    int start = 0;

    ByteBuffer message = new ByteBuffer();

    for (int index = 0; index <= packets.size(); index++) {
      Packet packet = null;

      if (index < packets.size()) packet = (Packet)packets.get(index);

      switch (state)
      {
      case 0:
        if (packet == null) return;
        if ((packet.getTag() == 1) || (packet.getTag() == 3) || (packet.getTag() == 9) || (packet.getTag() == 18))
        {
          state = 1;
          logInfo("Found encrypted packet");
        }
        else if ((packet.getTag() == 2) || (packet.getTag() == 4))
        {
          state = 2;
          logInfo("Found signed packet");
        }
        else if (packet.getTag() == 8) {
          state = 3;
          logInfo("Found compressed packet");
        }
        else if (packet.getTag() == 11) {
          state = 4;
          logInfo("Found literal packet");
        }
        else if (packet.getTag() == 10) {
          logInfo("Skip marker packet");
        }
        else {
          throw new PgpException(123, "Unknown PGP message type");
        }

        // The index is stepped back so the same packet is handled again under its new state on the
        // next round.
        if (state != 0) {
          start = index;
          index--;
        }

        break;
      case 1:
        // Encrypted packets are collected until the first other packet or the end of the list.
        if ((packet != null) && ((packet.getTag() == 1) || (packet.getTag() == 3) || (packet.getTag() == 9) || (packet.getTag() == 18))) {
          break;
        }
        if ((recipientsOnly) || (decrypting))
        {
          Vector decryptedPackets = new Vector();

          logInfo("Starting to decrypt message");
          // Decrypts the range from start up to index, removes it, and inserts the decrypted
          // packets at start. For example, [key, data] at 0 and 1 becomes [compressed], and the
          // index is set so the next round reads position 0 again. When only listing recipients,
          // nothing is inserted.
          decryptPackets(packets, start, index, recipientsOnly, decryptedPackets);
          for (; index > start; index--) {
            packets.removeElementAt(start);
          }
          for (int n = 0; n < decryptedPackets.size(); n++) {
            packets.insertElementAt(decryptedPackets.get(n), index + n);
          }
          logInfo("Finished decrypting message");
        }

        // When neither decrypting nor listing recipients, the encrypted packets are left in the
        // list and scanning resumes at the packet that ended the group.
        state = 0;
        index--;
        break;
      case 2:
        if (packet == null) break;
        logInfo("Starting to verify message");

        // Walks forward from the one-pass packet. For [op, op, lit, sig, sig] depth reaches 2, and
        // the second signature takes it to 0, so that outer signature is checked against the
        // literal. Removing it and the first one-pass packet leaves [op, lit, sig], which is
        // scanned again from the same index.
        if (packet.getTag() == 4)
        {
          if (verifying) {
            LiteralDataPacket literalPacket = null;

            int depth = 0;
            int end = index;

            // find the signature that closes the outermost one-pass signature
            while (true) {
              if (end < packets.size()) {
                Packet candidate = (Packet)packets.get(end);
                if (candidate.getTag() == 4) {
                  depth++;
                  end++;
                  continue;
                }
                if (candidate.getTag() == 11) {
                  literalPacket = (LiteralDataPacket)candidate;
                  end++;
                  continue;
                }
                if ((candidate.getTag() != 2) || (--depth != 0)) {
                  end++;
                  continue;
                }
              }

              if ((literalPacket != null) && (end < packets.size())) {
                verifyWithLiteral((SignaturePacket)packets.get(end), literalPacket);

                packets.removeElementAt(end);
                packets.removeElementAt(index);
                state = 0;
                index--;

                break;
              }
              // Reached when the list ends before a signature closes the outermost one-pass
              // packet, or when no literal packet was found.
              throw new PgpException(134, "Unsupported signature structure.");
            }
          }
        }
        else if (packet.getTag() == 2) {
          if (verifying) {
            if (index + 1 < packets.size()) {
              Packet next = (Packet)packets.get(index + 1);

              // A signature that comes straight before the literal is checked against it, and only
              // the signature is removed; the literal is then output in state 4.
              if (next.getTag() == 11) {
                LiteralDataPacket literalPacket = (LiteralDataPacket)next;
                verifyWithLiteral((SignaturePacket)packet, literalPacket);
                packets.removeElementAt(index);
                state = 0;
                index--;
              }
            }
          }
          else {
            notifyError(119, "A signature was detected, but not verified.");
          }
        }
        // not verifying, the signature packets are passed over and decoding goes on
        if (!verifying) {
          state = 0;
        }
        logInfo("Finished verifying message");
        break;
      case 3:
      {
        // The decompressed packets replace the compressed one at the same position and are scanned
        // again, so nested layers unwind in turn.
        if ((packet == null) || (packet.getTag() != 8)) break;
        Vector decompressedPackets = new Vector();
        ByteBuffer decompressed = new ByteBuffer();

        logInfo("Starting to decompress message");

        ((CompressedDataPacket)packet).decompress(decompressed);
        PacketDecoder.readElements(decompressedPackets, decompressed.getBytes(), decompressed.length());

        message.setString("Decompressed packets: count = ");
        message.appendInt(decompressedPackets.size());
        logDebug(message.getString());
        logPackets(decompressedPackets);

        packets.removeElementAt(index);

        for (int n = 0; n < decompressedPackets.size(); n++) {
          packets.insertElementAt(decompressedPackets.get(n), index + n);
        }

        state = 0;
        index--;

        logInfo("Finished decompressing message");
        break;
      }
      case 4:
      {
        // The state stays 4 after output, so later literal packets are written too while other
        // packets are passed over.
        if ((packet == null) || (packet.getTag() != 11)) break;
        logInfo("Starting to output message");

        LiteralDataPacket literalPacket = (LiteralDataPacket)packet;
        // On success the inner packet list is processed instead of writing the literal; one of the
        // format errors let through by rethrowMessageError falls back to writing the raw data.
        if (this.recursiveDecode) {
          try {
            logInfo("trying to recursive decode.");
            Vector innerPackets = new Vector();

            PacketDecoder.readElements(innerPackets, literalPacket.getData(), literalPacket.getDataLength());

            logInfo("Starting to decode packets");
            logPackets(packets);

            processPacketList(innerPackets, recipientsOnly, decrypting, verifying);
            break;
          } catch (Exception e) {
            rethrowMessageError(e);
            logInfo("Rrecursive decode finished.");
          }
        }

        try
        {
          this.outputStream.write(literalPacket.getData(), 0, literalPacket.getDataLength());
        }
        catch (IOException e) {
          throw new PgpException(e, 116, "Error writing data.");
        }

        this.literalFilename.setString(literalPacket.getFileName());

        logInfo("Finished outputing message");
        break;
      }
      default:
        break;
      }
    }
  }

  // Recursive decode: data that can't be read as a PGP message (105, 107, 123) is output as it is;
  // any other error of the inner message is the decode's error.
  private static void rethrowMessageError(Exception e)
  {
    // Any exception that is not a PgpException also returns normally here, so the caller falls
    // back to plain output.
    if ((e instanceof PgpException) && (((PgpException)e).getCode() != 105) && (((PgpException)e).getCode() != 107) && (((PgpException)e).getCode() != 123)) {
      throw (PgpException)e;
    }
  }

  /**
   * hashIds and digests are parallel: byte i names the algorithm of digest i, since both are
   * always appended together. The loop runs one past the end so that finding no match throws 119.
   * The chosen digest is copied, so one digest can serve several signatures.
   */
  private void verifyByHash(SignaturePacket signaturePacket, ByteBuffer hashIds, Vector digests)
  {
    for (int index = 0; index <= hashIds.length(); index++) {
      if (index >= hashIds.length()) {
        throw new PgpException(119, "Cannot find hash value.");
      }
      // byteAt yields a signed byte, so the mask makes ids above 127 compare correctly with the
      // unsigned value from the packet.
      if (signaturePacket.getHashAlgorithm() == (hashIds.byteAt(index) & 0xFF)) {
        verifySignature(signaturePacket, PgpUtil.copyDigest((Digest)digests.get(index)));
        break;
      }
    }
  }

  /**
   * Hashes only the literal packet's data bytes into a fresh digest of the signature's own
   * algorithm, then checks the signature with it.
   */
  private void verifyWithLiteral(SignaturePacket signaturePacket, LiteralDataPacket literalPacket)
  {
    Digest digest = PgpUtil.createDigest(signaturePacket.getHashAlgorithm());
    try {
      PgpUtil.updateDigest(digest, literalPacket.getData(), literalPacket.getDataLength());
    }
    catch (CryptoException e) {
      throw new PgpException(e);
    }

    verifySignature(signaturePacket, digest);
  }

  /**
   * Writes the clear text to the output, then verifies each signature over a text-format literal
   * built from the canonicalized form of that same written text.
   */
  private void writeClearSigned(String clearText, byte[] dataBuffer, int dataLength)
  {
    ByteBuffer outputBuffer = new ByteBuffer();
    ByteBuffer messageBuffer = new ByteBuffer();

    PgpUtil.writeText(outputBuffer, clearText);
    try {
      this.outputStream.write(outputBuffer.getBytes(), 0, outputBuffer.length());
    }
    catch (IOException e) {
      throw new PgpException(e, 116, "Error writing data.");
    }

    Vector packetVector = new Vector();

    PacketDecoder.readElements(packetVector, dataBuffer, dataLength);

    messageBuffer.setString("Packets in clear signature: count = ");
    messageBuffer.appendInt(packetVector.size());
    logDebug(messageBuffer.getString());
    logPackets(packetVector);

    ByteBuffer clearTextBuffer = new ByteBuffer();
    LiteralDataPacket literalPacket = new LiteralDataPacket();

    PgpUtil.canonicalize(outputBuffer, clearTextBuffer);
    literalPacket.setData(clearTextBuffer.getBytes(), clearTextBuffer.length());
    literalPacket.setFormat(116);

    for (int i = 0; i < packetVector.size(); i++) {
      Packet currentPacket = (Packet)packetVector.get(i);

      if (currentPacket.getTag() == 2)
        verifyWithLiteral((SignaturePacket)currentPacket, literalPacket);
    }
  }

  /**
   * Reports every public-key recipient in the range, and when not only listing, finds a session
   * key in two passes like decryptPacket. It then decrypts each data packet in the range and
   * parses its plaintext into decryptedPackets.
   */
  private void decryptPackets(Vector packetVector, int startIndex, int endIndex, boolean decryptOnly, Vector decryptedPackets)
  {
    ByteBuffer keyBuffer = new ByteBuffer();
    for (int i = startIndex; i < endIndex; i++) {
      Packet p = (Packet)packetVector.get(i);

      if (p.getTag() == 1) {
        PublicKeyEncryptedPacket keyPacket = (PublicKeyEncryptedPacket)p;
        keyBuffer.clear();
        PgpUtil.toHex(keyPacket.getKeyId(), 8, keyBuffer);

        notifyRecipient(keyBuffer.getString(), PgpUtil.publicKeyAlgorithmName(keyPacket.getPublicKeyAlgorithm()));
      }
    }

    if (decryptOnly) return;

    ByteBuffer sessionKey = new ByteBuffer();
    byte algorithm = 0;

    for (int i = startIndex; (sessionKey.length() <= 0) && (i < endIndex); i++) {
      Packet p = (Packet)packetVector.get(i);

      if (p.getTag() == 1) {
        PublicKeyEncryptedPacket keyPacket = (PublicKeyEncryptedPacket)p;
        keyBuffer.clear();
        PgpUtil.toHex(keyPacket.getKeyId(), 8, keyBuffer);

        PgpKey matchingKey = findSigningKey(keyBuffer.getString(), false);
        if (matchingKey != null) {
          matchingKey.setListener(this);
          matchingKey.decryptSessionKey(keyPacket);
          sessionKey.setData(keyPacket.getSessionKey(), keyPacket.getSessionKeyLength());

          algorithm = keyPacket.getSymmetricAlgorithm();
        }
      } else if ((p.getTag() == 3) && (!PgpUtil.isEmpty(getPassphrase()))) {
        SymmetricKeyEncryptedPacket passphrasePacket = (SymmetricKeyEncryptedPacket)p;

        passphrasePacket.deriveSessionKey(getPassphrase(), sessionKey);

        algorithm = passphrasePacket.getSymmetricAlgorithm();
      }
    }

    ByteBuffer messageBuffer = new ByteBuffer();
    messageBuffer.setString("Symmetric algorithm is: ");
    messageBuffer.appendString(PgpUtil.symmetricAlgorithmName(algorithm));
    logInfo(messageBuffer.getString());

    for (int i = startIndex; (sessionKey.length() <= 0) && (i < endIndex); i++) {
      Packet p = (Packet)packetVector.get(i);

      if (p.getTag() == 1) {
        PublicKeyEncryptedPacket keyPacket = (PublicKeyEncryptedPacket)p;
        keyBuffer.clear();
        PgpUtil.toHex(keyPacket.getKeyId(), 8, keyBuffer);

        PgpKey matchingKey = findSigningKey(keyBuffer.getString(), true);
        if (matchingKey != null) {
          matchingKey.setListener(this);
          matchingKey.decryptSessionKey(keyPacket);
          sessionKey.setData(keyPacket.getSessionKey(), keyPacket.getSessionKeyLength());
          algorithm = keyPacket.getSymmetricAlgorithm();
        }
      }
    }

    if (sessionKey.length() <= 0) throw new PgpException(130, "The required decryption key was not specified.");
    if (!PgpUtil.containsAlgorithm(DefaultSubpacketValues.symmetricAlgorithms, 8, algorithm)) {
      ByteBuffer error = new ByteBuffer();
      error.setString("Unsupported symmetric algorithm: ");
      error.appendString(PgpUtil.symmetricAlgorithmName(algorithm));
      error.appendString(".");

      throw new PgpException(125, error.getString());
    }

    logDebug("Decrypted packets:");
    ByteBuffer decryptedPacketBuffer = new ByteBuffer();

    for (int i = startIndex; i < endIndex; i++) {
      Packet p = (Packet)packetVector.get(i);
      decryptedPacketBuffer.clear();

      if (p.getTag() == 9) {
        ((SymmetricallyEncryptedPacket)p).decrypt(sessionKey.getBytes(), sessionKey.length(), algorithm, decryptedPacketBuffer);
      } else if (p.getTag() == 18) {
        IntegrityProtectedPacket protectedPacket = (IntegrityProtectedPacket)p;
        protectedPacket.decrypt(sessionKey.getBytes(), sessionKey.length(), algorithm, decryptedPacketBuffer);

        // Integrity is checked before the decrypted bytes are parsed, so a failed check adds no
        // packets from this range.
        protectedPacket.verifyIntegrity();
      }

      if (decryptedPacketBuffer.length() > 0) {
        PacketDecoder.readElements(decryptedPackets, decryptedPacketBuffer.getBytes(), decryptedPacketBuffer.length());
      }
    }

    this.decrypted = true;
    logPackets(decryptedPackets);
  }

  /**
   * Streaming encoder: the layers are chained, and the input is copied through a literal packet
   * into the innermost layer while being hashed for signing. Clear-signed output goes to its own
   * writer, and detached signing goes through writeMessage, which reads the whole input into
   * memory.
   */
  private void encryptMessage()
    throws PgpException
  {
    boolean signing = (this.mode == 3) || (this.mode == 4);

    if (signing && (this.clearSignature)) {
      logInfo("Clear signature selected, encryption and compression will be ignored");

      writeClearSignedMessage();
      return;
    }

    if (signing && (this.detached)) {
      writeMessage();
      return;
    }

    ArmoredMessage messageSink = new ArmoredMessage();
    copyHeaders(messageSink);
    messageSink.setSplitHeaders(this.splitHeaders);

    // 99 marks unarmored output, the same value the decoder checks to skip armor headers.
    messageSink.setType(getArmored() ? 0 : 99);
    messageSink.setOutputStream(this.outputStream);

    // Uses the auto-selected method; one that maps to id 0 adds no compression layer.
    boolean compressing = PgpUtil.compressionId(getCompressionAlgorithm()) != 0;
    boolean encrypting = (this.mode == 2) || (this.mode == 4);

    if (encrypting && (PgpUtil.symmetricAlgorithmId(getSymmetricAlgorithm()) == 0)) {
      encrypting = false;
    }

    // each layer writes into the previous one: armor <- encryption <- compression <- literal data
    PacketWriter sink = messageSink;
    ByteBuffer headerBuffer = new ByteBuffer();
    SymmetricallyEncryptedPacket symmetricPacket = new SymmetricallyEncryptedPacket();
    IntegrityProtectedPacket protectedPacket = new IntegrityProtectedPacket();
    CompressedDataPacket compressedPacket = new CompressedDataPacket();
    if (encrypting) {
      headerBuffer.setString("Starting to encrypt, encryption algorithm is ");
      headerBuffer.appendString(getEncryptionAlgorithm());
      logInfo(headerBuffer.getString());
      // The key packets are written into the outer sink before the encrypted packet becomes the
      // sink, so they precede the encrypted data in the output.
      if (this.useIntegrityProtection) {
        protectedPacket.setSink(sink);
        writeKeyPackets(sink, protectedPacket);
        sink = protectedPacket;
      } else {
        symmetricPacket.setSink(sink);
        writeKeyPackets(sink, symmetricPacket);
        sink = symmetricPacket;
      }
    }
    if (compressing) {
      headerBuffer.setString("Starting to compress, compression algorithm is ");
      headerBuffer.appendString(getCompressionAlgorithm());
      logInfo(headerBuffer.getString());
      compressedPacket.setSink(sink);
      compressedPacket.setLevel(this.compressionLevel);
      compressedPacket.setAlgorithm(PgpUtil.compressionId(getCompressionAlgorithm()));
      logPacket(compressedPacket);
      sink = compressedPacket;
    }
    Vector keys = this.signingKeys;
    Digest digest = null;
    if (signing) {
      headerBuffer.setString("Starting one pass signature, signing algorithm is ");
      headerBuffer.appendString(getSigningAlgorithm());
      logInfo(headerBuffer.getString());
      byte hashId = PgpUtil.hashAlgorithmId(getSigningAlgorithm());
      // Only ids among the first seven entries of DefaultSubpacketValues.hashAlgorithms are
      // accepted; this check runs before any one-pass packet is written.
      if (!PgpUtil.containsAlgorithm(DefaultSubpacketValues.hashAlgorithms, 7, hashId)) {
        ByteBuffer error = new ByteBuffer();
        error.setString("Unsupported signing algorithm: ");
        error.appendString(getSigningAlgorithm());
        error.appendString(".");
        throw new PgpException(126, error.getString());
      }
      ByteBuffer encoded = new ByteBuffer();
      Vector onePassPackets = new Vector();
      digest = PgpUtil.createDigest(hashId);
      createSignaturePackets(digest, keys, onePassPackets, true, false);
      logPackets(onePassPackets);
      PacketDecoder.writeElements(onePassPackets, encoded);
      // One-pass packets go into the innermost layer ahead of the literal data, so they end up
      // inside any compression and encryption.
      sink.writeBytes(encoded.getBytes(), encoded.length());
    }
    logInfo("Starting to write PGPLiteralDataPacket");
    LiteralDataPacket literalPacket = new LiteralDataPacket();
    if (this.literalFilename.length() > 0) {
      literalPacket.setFileName(this.literalFilename.getString());
    } else if (this.inputFile.length() > 0) {
      PgpUtil.extractFileName(this.inputFile.getString(), this.literalFilename);
      literalPacket.setFileName(this.literalFilename.getString());
    }
    literalPacket.setSink(sink);
    logPacket(literalPacket);
    byte[] buffer = new byte[131072];
    boolean hasInput = false;
    int read;
    do {
      try {
        read = this.inputStream.read(buffer, 0, 131072);
      } catch (IOException e) {
        throw new PgpException(115, "An I/O exception has occurred: " + PgpException.describe(e));
      }
      if (read > 0) {
        hasInput = true;
        literalPacket.writeBytes(buffer, read);
        if (signing) {
          try {
            // The digest covers the raw input bytes, the same bytes given to the literal packet.
            PgpUtil.updateDigest(digest, buffer, read);
          } catch (CryptoException e) {
            throw new PgpException(e);
          }
        }
      }
      // The final -1 read is passed too, but reportProgress ignores counts of zero or less.
      reportProgress((long)read);
    } while (read >= 0);
    if ((!this.allowEmptyInput) && (!hasInput)) {
      throw new PgpException(141, PgpUtil.errorMessage(141));
    }
    literalPacket.finish(false);
    logInfo("Finished writing PGPLiteralDataPacket");
    if (signing) {
      headerBuffer.setString("Starting signing, signing algorithm is ");
      headerBuffer.appendString(getSigningAlgorithm());
      logInfo(headerBuffer.getString());
      ByteBuffer encoded = new ByteBuffer();
      Vector signaturePackets = new Vector();
      // Signature packets are written after the literal data and close the one-pass packets
      // written earlier.
      createSignaturePackets(digest, keys, signaturePackets, false, true);
      logPackets(signaturePackets);
      PacketDecoder.writeElements(signaturePackets, encoded);
      sink.writeBytes(encoded.getBytes(), encoded.length());
      logInfo("Finished signing");
    }
    sink.finish(true);
    if (compressing) {
      logInfo("Finished compressing data");
    }
    if (encrypting) {
      logInfo("Finished encrypting data");
    }
  }

  /**
   * Writes the session key packets into the outer sink and prepares the encrypted packet with the
   * same session key. With algorithm id 0 nothing is written and the packet is not prepared.
   */
  private void writeKeyPackets(PacketWriter sink, EncryptedDataPacket encryptedPacket)
  {
    byte algorithm = PgpUtil.symmetricAlgorithmId(getEncryptionAlgorithm());
    if (algorithm != 0) {
      if (!PgpUtil.containsAlgorithm(DefaultSubpacketValues.symmetricAlgorithms, 8, algorithm)) {
        ByteBuffer error = new ByteBuffer();
        error.setString("Unsupported symmetric algorithm: ");
        error.appendString(getEncryptionAlgorithm());
        error.appendString(".");
        throw new PgpException(125, error.getString());
      }
      ByteBuffer sessionKey = new ByteBuffer();
      Vector keyPackets = new Vector();
      createKeyPackets(keyPackets, sessionKey);
      logPackets(keyPackets);
      ByteBuffer encoded = new ByteBuffer();
      PacketDecoder.writeElements(keyPackets, encoded);
      sink.writeBytes(encoded.getBytes(), encoded.length());
      // The cast follows the same flag encryptMessage used to choose the packet, so the two must
      // stay in step.
      if (this.useIntegrityProtection) {
        ((IntegrityProtectedPacket)encryptedPacket).initEncryption(sessionKey.getBytes(), sessionKey.length(), algorithm);
      } else {
        ((SymmetricallyEncryptedPacket)encryptedPacket).initEncryption(sessionKey.getBytes(), sessionKey.length(), algorithm);
      }
    }
  }

  /**
   * Writes the input as clear text into an armored message of type 6 and hashes it with line
   * endings normalized and the text canonicalized, then appends signatures made from that digest.
   */
  private void writeClearSignedMessage()
  {
    byte hashId = PgpUtil.hashAlgorithmId(getSigningAlgorithm());
    if (!PgpUtil.containsAlgorithm(DefaultSubpacketValues.hashAlgorithms, 7, hashId)) {
      ByteBuffer error = new ByteBuffer();
      error.setString("Unsupported signing algorithm: ");
      error.appendString(getSigningAlgorithm());
      error.appendString(".");
      throw new PgpException(126, error.getString());
    }
    ArmoredMessage armoredMessage = new ArmoredMessage();
    copyHeaders(armoredMessage);
    armoredMessage.setType(6);
    armoredMessage.setHashAlgorithm(getSigningAlgorithm());
    Digest digest = PgpUtil.createDigest(hashId);
    armoredMessage.setOutputStream(this.outputStream);
    logInfo("Starting to write message");
    byte[] buffer = new byte[131072];
    boolean hasInput = false;
    ByteBuffer canonicalText = new ByteBuffer();
    ByteBuffer normalizedText = new ByteBuffer();
    ByteBuffer pendingText = new ByteBuffer();
    int read;
    do {
      try {
        read = this.inputStream.read(buffer, 0, 131072);
      } catch (IOException e) {
        throw new PgpException(115, "An I/O exception has occurred: " + PgpException.describe(e));
      }
      if (read > 0) {
        hasInput = true;
        // The clear text is written as read; only the hashed copy is normalized and canonicalized.
        armoredMessage.writeClearText(buffer, read, true);
        try {
          canonicalText.clear();
          normalizedText.clear();
          PgpUtil.normalizeLineEndings(buffer, read, normalizedText);
          PgpUtil.canonicalizeText(normalizedText.getBytes(), normalizedText.length(), false, canonicalText, pendingText);
          PgpUtil.updateDigest(digest, canonicalText.getBytes(), canonicalText.length());
        } catch (CryptoException e) {
          throw new PgpException(e);
        }
      } else {
        // At the end of input, the text held back in pendingText is normalized, canonicalized and
        // hashed, so the final line is covered by the signature.
        ByteBuffer tail = new ByteBuffer();
        normalizedText.clear();
        PgpUtil.normalizeLineEndings(pendingText.getBytes(), pendingText.length(), normalizedText);
        PgpUtil.canonicalize(normalizedText, tail);
        if (tail.length() > 0) {
          try {
            PgpUtil.updateDigest(digest, tail.getBytes(), tail.length());
          } catch (CryptoException e) {
            throw new PgpException(e);
          }
        }
      }
      reportProgress((long)read);
    } while (read >= 0);
    if ((!this.allowEmptyInput) && (!hasInput)) {
      throw new PgpException(141, PgpUtil.errorMessage(141));
    }
    logInfo("Finished writing message");
    ByteBuffer message = new ByteBuffer();
    message.setString("Starting signing, signing algorithm is ");
    message.appendString(getSigningAlgorithm());
    logInfo(message.getString());
    Vector keys = this.signingKeys;
    Vector signaturePackets = new Vector();
    createSignaturePackets(digest, keys, signaturePackets, false, true);
    logInfo("Finished signing");
    ByteBuffer encoded = new ByteBuffer();
    PacketDecoder.writeElements(signaturePackets, encoded);
    armoredMessage.writeBytes(encoded.getBytes(), encoded.length());
    armoredMessage.finish(true);
  }

  /**
   * Called in one of two forms: onePass true makes one-pass packets, signatures true makes
   * signature packets; both false does nothing and both true throws 508. Each key that holds a
   * secret key adds one packet, and no such key throws 120.
   */
  private void createSignaturePackets(Digest digest, Vector keys, Vector packets, boolean onePass, boolean signatures)
  {
    if (!onePass && !signatures) {
      return;
    }
    if (onePass && signatures) {
      throw new PgpException(508, "Should not happen!");
    }
    byte hashId = PgpUtil.hashAlgorithmId(getSigningAlgorithm());
    int keyCount = 0;
    for (int index = 0; index < keys.size(); index++) {
      PgpKey key = (PgpKey)keys.get(index);
      if (key.hasSecretKey()) {
        keyCount++;
        if (onePass) {
          // Before each new one-pass packet is added, all earlier ones are marked nested. With
          // keys A and B the result is [A nested, B], so only the last packet stays unnested.
          for (int n = 0; n < packets.size(); n++) {
            Packet packet = (Packet)packets.get(n);
            if (packet.getTag() == 4) {
              ((OnePassSignaturePacket)packet).setNested(true);
            }
          }
          OnePassSignaturePacket onePassPacket = new OnePassSignaturePacket();
          key.initOnePassSignature(hashId, onePassPacket, this.keySelectionMethod);
          packets.add(onePassPacket);
        }
        if (signatures) {
          SignaturePacket signaturePacket = new SignaturePacket();
          // Each key signs its own copy, so every key signs the same hash state and the shared
          // digest is not consumed.
          Digest keyDigest = PgpUtil.copyDigest(digest);
          key.setListener(this);
          key.sign(keyDigest, hashId, signaturePacket, this.keySelectionMethod);
          packets.add(signaturePacket);
        }
      }
    }
    if (keyCount == 0) {
      throw new PgpException(120, "A signing key was not specified.");
    }
  }

  /**
   * In-memory encoder: reads the whole input and builds the packet list step by step, signing,
   * then compressing, then encrypting. It serializes the list, optionally armors it, and writes
   * everything in one call. Detached signing replaces these steps with signature packets only.
   */
  private void writeMessage()
    throws PgpException
  {
    boolean signing = (this.mode == 3) || (this.mode == 4);
    if (signing && this.clearSignature) {
      logInfo("Clear signature selected, encryption and compression will be ignored");
      writeClearSignedMessageBytes();
      return;
    }
    Vector packets = new Vector();
    if (signing && this.detached) {
      logInfo("Detached signature selected, encryption and compression will be ignored");
      createDetachedSignatures(packets);
    } else {
      boolean compressing = PgpUtil.compressionId(getCompressionAlgorithm()) != 0;
      boolean encrypting = (this.mode == 2) || (this.mode == 4);
      if (encrypting && (PgpUtil.symmetricAlgorithmId(getSymmetricAlgorithm()) == 0)) {
        encrypting = false;
      }
      LiteralDataPacket literalPacket = new LiteralDataPacket();
      ByteBuffer data = new ByteBuffer();
      logInfo("Starting to build PGPLiteralDataPacket");
      readStreamInto(this.inputStream, data);
      if ((!this.allowEmptyInput) && (data.length() <= 0)) {
        throw new PgpException(141, PgpUtil.errorMessage(141));
      }
      if (this.literalFilename.length() > 0) {
        literalPacket.setFileName(this.literalFilename.getString());
      } else if (this.inputFile.length() > 0) {
        PgpUtil.extractFileName(this.inputFile.getString(), this.literalFilename);
        literalPacket.setFileName(this.literalFilename.getString());
      }
      literalPacket.setData(data.getBytes(), data.length());
      logPacket(literalPacket);
      logInfo("Finished building PGPLiteralDataPacket");
      ByteBuffer message = new ByteBuffer();
      if (signing) {
        message.setString("Starting signing, signing algorithm is ");
        message.appendString(getSigningAlgorithm());
        logInfo(message.getString());
        packets.clear();
        // signLiteralPacket returns the literal wrapped by one-pass packets before it and
        // signatures after it, so the whole group is what gets compressed and encrypted.
        signLiteralPacket(literalPacket, packets);
        logPackets(packets);
        logInfo("Finished signing");
      } else {
        packets.add(literalPacket);
      }
      if (compressing) {
        message.setString("Starting to compress, compression algorithm is ");
        message.appendString(getCompressionAlgorithm());
        logInfo(message.getString());
        CompressedDataPacket compressedPacket = new CompressedDataPacket();
        ByteBuffer uncompressed = new ByteBuffer();
        compressedPacket.setLevel(this.compressionLevel);
        compressedPacket.setAlgorithm(PgpUtil.compressionId(getCompressionAlgorithm()));
        PacketDecoder.writeElements(packets, uncompressed);
        // The packets are serialized first and replaced by a single compressed packet that holds
        // them.
        compressedPacket.compress(uncompressed.getBytes(), uncompressed.length());
        packets.clear();
        packets.add(compressedPacket);
        logPackets(packets);
        logInfo("Finished compressing data");
      }
      if (encrypting) {
        message.setString("Starting to encrypt, encryption algorithm is ");
        message.appendString(getEncryptionAlgorithm());
        logInfo(message.getString());
        encryptPackets(packets);
        logPackets(packets);
        logInfo("Finished encrypting data");
      }
    }
    logInfo("Starting to write output");
    logPackets(packets);
    ByteBuffer output = new ByteBuffer();
    PacketDecoder.writeElements(packets, output);
    packets.clear();
    if (getArmored()) {
      ArmoredMessage armoredMessage = new ArmoredMessage();
      copyHeaders(armoredMessage);
      armoredMessage.setSplitHeaders(this.splitHeaders);
      // A detached signature gets armor type 5, the type the decoder expects for one; every other
      // message gets 0.
      armoredMessage.setType(signing && this.detached ? 5 : 0);
      armoredMessage.setData(output.getBytes(), output.length());
      output.clear();
      armoredMessage.encode(output);
    }
    try {
      this.outputStream.write(output.getBytes(), 0, output.length());
    } catch (IOException e) {
      ByteBuffer error = new ByteBuffer();
      error.setString("An I/O exception has occurred: ");
      error.appendString(PgpException.describe(e));
      throw new PgpException(116, error.getString());
    }
    logInfo("Finished writing output");
  }

  /**
   * Adds each stored header unless the message already has a header of that name, so when names
   * repeat the first one wins and existing headers are not overwritten.
   */
  private void copyHeaders(ArmoredMessage armoredMessage)
  {
    for (int index = 0; index < this.headers.size(); index++) {
      HeaderEntry header = (HeaderEntry)this.headers.get(index);
      String name = header.getName();
      String value = header.getValue();
      if (armoredMessage.findHeader(name) < 0) {
        int headerCount = armoredMessage.getHeaderCount();
        armoredMessage.setHeaderCount(headerCount + 1);
        armoredMessage.setHeaderName(headerCount, name);
        armoredMessage.setHeaderValue(headerCount, value);
      }
    }
  }

  /**
   * Signs the raw input bytes without writing them to the output. digests and usable run parallel
   * to keys, with null and 0 for keys that lack a secret key, so the digest for key i stays at
   * index i.
   */
  private void createDetachedSignatures(Vector packets)
  {
    byte hashId = PgpUtil.hashAlgorithmId(getSigningAlgorithm());
    if (!PgpUtil.containsAlgorithm(DefaultSubpacketValues.hashAlgorithms, 7, hashId)) {
      ByteBuffer error = new ByteBuffer();
      error.setString("Unsupported signing algorithm: ");
      error.appendString(getSigningAlgorithm());
      error.appendString(".");
      throw new PgpException(126, error.getString());
    }
    Vector keys = this.signingKeys;
    int keyCount = 0;
    Vector digests = new Vector();
    ByteBuffer usable = new ByteBuffer();
    for (int index = 0; index < keys.size(); index++) {
      if (((PgpKey)keys.get(index)).hasSecretKey()) {
        Digest digest = PgpUtil.createDigest(hashId);
        usable.appendByte((byte)1);
        digests.add(digest);
        keyCount++;
      } else {
        digests.add(null);
        usable.appendByte((byte)0);
      }
    }
    if (keyCount == 0) {
      throw new PgpException(120, "A signing key was not specified.");
    }
    try {
      byte[] buffer = new byte[131072];
      boolean hasInput = false;
      int read;
      while ((read = this.inputStream.read(buffer)) > 0) {
        hasInput = true;
        for (int index = 0; index < digests.size(); index++) {
          if ((usable.byteAt(index) != '\0') && (digests.get(index) != null)) {
            PgpUtil.updateDigestRange((Digest)digests.get(index), buffer, 0, read);
          }
        }
        reportProgress((long)read);
      }
      if ((!this.allowEmptyInput) && (!hasInput)) {
        throw new PgpException(141, PgpUtil.errorMessage(141));
      }
    } catch (IOException e) {
      throw new PgpException(115, "An I/O exception has occurred: " + PgpException.describe(e));
    } catch (CryptoException e) {
      throw new PgpException(e);
    }
    // Walks the keys in the same order as above, so each secret key signs the digest made for it;
    // the resulting packets are in key order.
    for (int index = 0; index < keys.size(); index++) {
      PgpKey key = (PgpKey)keys.get(index);
      if (key.hasSecretKey()) {
        SignaturePacket signaturePacket = new SignaturePacket();
        key.setListener(this);
        key.sign((Digest)digests.get(index), hashId, signaturePacket, this.keySelectionMethod);
        packets.add(signaturePacket);
      }
    }
  }

  /**
   * In-memory clear signing: the whole input is normalized and canonicalized for hashing, signed
   * through signLiteralPacket, and only the signature packets are kept. The armored text carries
   * the input as read, not the normalized copy.
   */
  private void writeClearSignedMessageBytes()
  {
    ByteBuffer input = new ByteBuffer();
    ByteBuffer canonicalText = new ByteBuffer();
    ByteBuffer normalizedText = new ByteBuffer();
    LiteralDataPacket literalPacket = new LiteralDataPacket();
    readStreamInto(this.inputStream, input);
    PgpUtil.normalizeLineEndings(input.getBytes(), input.length(), normalizedText);
    PgpUtil.canonicalize(normalizedText, canonicalText);
    // The empty check is made on the canonical text, so it is done after normalizing the input.
    if ((!this.allowEmptyInput) && (canonicalText.length() <= 0)) {
      throw new PgpException(141, PgpUtil.errorMessage(141));
    }
    literalPacket.setData(canonicalText.getBytes(), canonicalText.length());
    literalPacket.setFormat(116);
    Vector signaturePackets = new Vector();
    Vector signedPackets = new Vector();
    signLiteralPacket(literalPacket, signedPackets);
    for (int index = 0; index < signedPackets.size(); index++) {
      Packet packet = (Packet)signedPackets.get(index);
      if (packet.getTag() == 2) {
        signaturePackets.add(packet);
      }
    }
    ArmoredMessage armoredMessage = new ArmoredMessage();
    ByteBuffer clearText = new ByteBuffer();
    ByteBuffer output = new ByteBuffer();
    copyHeaders(armoredMessage);
    armoredMessage.setType(6);
    PgpUtil.bytesToText(clearText, input.getBytes(), 0, input.length());
    armoredMessage.setClearText(clearText.getString());
    armoredMessage.setHashAlgorithm(getSigningAlgorithm());
    normalizedText.clear();
    PacketDecoder.writeElements(signaturePackets, normalizedText);
    armoredMessage.setData(normalizedText.getBytes(), normalizedText.length());
    armoredMessage.encode(output);
    try {
      this.outputStream.write(output.getBytes(), 0, output.length());
    } catch (IOException e) {
      ByteBuffer error = new ByteBuffer();
      error.setString("An I/O exception has occurred: ");
      error.appendString(PgpException.describe(e));
      throw new PgpException(e, 116, error.getString());
    }
  }

  /**
   * For each secret key, hashes the literal data into a fresh digest and makes a one-pass packet
   * and a signature. It inserts the one-pass packet just before the literal and the signature just
   * after it. With keys A and B: [opA, lit, sigA], then [opA nested, opB, lit, sigB, sigA], which
   * processPacketList unwinds from the outside in.
   */
  private void signLiteralPacket(LiteralDataPacket literalPacket, Vector packets)
  {
    byte hashId = PgpUtil.hashAlgorithmId(getSigningAlgorithm());
    if (!PgpUtil.containsAlgorithm(DefaultSubpacketValues.hashAlgorithms, 7, hashId)) {
      ByteBuffer error = new ByteBuffer();
      error.setString("Unsupported signing algorithm: ");
      error.appendString(getSigningAlgorithm());
      error.appendString(".");
      throw new PgpException(126, error.getString());
    }
    Vector keys = this.signingKeys;
    int keyCount = 0;
    packets.add(literalPacket);
    for (int index = 0; index < keys.size(); index++) {
      PgpKey key = (PgpKey)keys.get(index);
      if (key.hasSecretKey()) {
        OnePassSignaturePacket onePassPacket = new OnePassSignaturePacket();
        key.initOnePassSignature(hashId, onePassPacket, this.keySelectionMethod);
        Digest digest = PgpUtil.createDigest(hashId);
        try {
          PgpUtil.updateDigest(digest, literalPacket.getData(), literalPacket.getDataLength());
        } catch (CryptoException e) {
          throw new PgpException(e);
        }
        SignaturePacket signaturePacket = new SignaturePacket();
        key.setListener(this);
        key.sign(digest, hashId, signaturePacket, this.keySelectionMethod);
        keyCount++;
        // wrap the literal data: one-pass packet before it, signature after it
        for (int n = 0; n < packets.size(); n++) {
          Packet packet = (Packet)packets.get(n);
          if (packet.getTag() == 4) {
            ((OnePassSignaturePacket)packet).setNested(true);
          } else if (packet.getTag() == 11) {
            packets.insertElementAt(signaturePacket, n + 1);
            packets.insertElementAt(onePassPacket, n);
            break;
          }
        }
      }
    }
    if (keyCount == 0) {
      throw new PgpException(120, "A signing key was not specified.");
    }
  }

  /**
   * Replaces the whole packet list with the session key packets followed by one encrypted packet
   * holding the serialized old list. With algorithm id 0 the list is left unencrypted.
   */
  private void encryptPackets(Vector packets)
  {
    byte algorithm = PgpUtil.symmetricAlgorithmId(getEncryptionAlgorithm());
    if (algorithm != 0) {
      if (!PgpUtil.containsAlgorithm(DefaultSubpacketValues.symmetricAlgorithms, 8, algorithm)) {
        ByteBuffer error = new ByteBuffer();
        error.setString("Unsupported symmetric algorithm: ");
        error.appendString(getEncryptionAlgorithm());
        error.appendString(".");
        throw new PgpException(125, error.getString());
      }
      ByteBuffer plain = new ByteBuffer();
      PacketDecoder.writeElements(packets, plain);
      packets.clear();
      ByteBuffer sessionKey = new ByteBuffer();
      createKeyPackets(packets, sessionKey);
      if (this.useIntegrityProtection) {
        IntegrityProtectedPacket protectedPacket = new IntegrityProtectedPacket();
        protectedPacket.encrypt(sessionKey.getBytes(), sessionKey.length(), algorithm, plain.getBytes(), plain.length());
        packets.add(protectedPacket);
      } else {
        SymmetricallyEncryptedPacket symmetricPacket = new SymmetricallyEncryptedPacket();
        symmetricPacket.encrypt(sessionKey.getBytes(), sessionKey.length(), algorithm, plain.getBytes(), plain.length());
        packets.add(symmetricPacket);
      }
    }
  }

  /**
   * A passphrase takes priority: one passphrase packet is made and the recipients are not used.
   * Otherwise a random session key of the algorithm's key size in bytes (128 bits gives 16) is
   * encrypted to each recipient with a public or secret key, and no such recipient throws 123.
   */
  private void createKeyPackets(Vector packets, ByteBuffer sessionKey)
  {
    byte algorithm = PgpUtil.symmetricAlgorithmId(getEncryptionAlgorithm());
    if (!PgpUtil.isEmpty(getPassphrase())) {
      SymmetricKeyEncryptedPacket passphrasePacket = new SymmetricKeyEncryptedPacket();
      passphrasePacket.setSymmetricAlgorithm(algorithm);
      passphrasePacket.deriveSessionKey(getPassphrase(), sessionKey);
      packets.add(passphrasePacket);
    } else {
      int keyBytes = PgpUtil.keySizeBits(algorithm) / 8;
      sessionKey.clear();
      PgpUtil.randomBytes(sessionKey, keyBytes);
      Vector keys = this.encryptionKeys;
      int keyCount = 0;
      for (int index = 0; index < keys.size(); index++) {
        PgpKey key = (PgpKey)keys.get(index);
        if ((key.hasPublicKey()) || (key.hasSecretKey())) {
          keyCount++;
          PublicKeyEncryptedPacket keyPacket = new PublicKeyEncryptedPacket();
          keyPacket.setSymmetricAlgorithm(algorithm);
          keyPacket.setSessionKey(sessionKey.getBytes(), sessionKey.length());
          key.encryptSessionKey(keyPacket, this.keySelectionMethod);
          packets.add(keyPacket);
        }
      }
      if (keyCount == 0) {
        throw new PgpException(123, "An encryption key was not specified.");
      }
    }
  }

  /**
   * Searches keyRings for the signer: first a key whose id matches and that has a verification
   * key, then, under any entry whose identifier is "*", a subkey found by findKey. The first match
   * wins, and null means the key was not found.
   */
  private PgpKey findEncryptionKey(String keyId)
  {
    Vector keys = this.keyRings;
    for (int index = 0; index < keys.size(); index++) {
      PgpKey key = (PgpKey)keys.get(index);
      if ((key.matchesKeyId(keyId)) && (key.getVerificationKey() != null)) {
        return key;
      }
    }
    ByteBuffer identifier = new ByteBuffer();
    for (int index = 0; index < keys.size(); index++) {
      PgpKey key = (PgpKey)keys.get(index);
      identifier.setString(key.getKeyIdentifier());
      if (identifier.equalsString("*")) {
        PgpKey subKey = key.findKey(keyId);
        if ((subKey != null) && (subKey.getVerificationKey() != null)) {
          return subKey;
        }
      }
    }
    return null;
  }

  /**
   * Same two-step search over signingKeys, requiring a secret key; the "*" step runs only when
   * allowWildcard is true, as in the second pass of the decrypt methods.
   */
  private PgpKey findSigningKey(String keyId, boolean allowWildcard)
  {
    Vector keys = this.signingKeys;
    for (int index = 0; index < keys.size(); index++) {
      PgpKey key = (PgpKey)keys.get(index);
      if ((key.matchesKeyId(keyId)) && (key.hasSecretKey())) {
        return key;
      }
    }
    if (!allowWildcard) {
      return null;
    }
    ByteBuffer identifier = new ByteBuffer();
    for (int index = 0; index < keys.size(); index++) {
      PgpKey key = (PgpKey)keys.get(index);
      identifier.setString(key.getKeyIdentifier());
      if (identifier.equalsString("*")) {
        PgpKey subKey = key.findKey(keyId);
        if ((subKey != null) && (subKey.hasSecretKey())) {
          return subKey;
        }
      }
    }
    return null;
  }

  /**
   * Levels are 1 for info, 2 for debug and 3 for trace; the default set by resetState is 1, so
   * only info messages are logged.
   */
  private void logInfo(String message)
  {
    if (this.logLevel >= 1) {
      forwardLog(message);
    }
  }

  private void logDebug(String message)
  {
    if (this.logLevel >= 2) {
      forwardLog(message);
    }
  }

  private void logTrace(String message)
  {
    if (this.logLevel >= 3) {
      forwardLog(message);
    }
  }

  /**
   * From level 3 the packet descriptions include full detail, and the debug level gives the short
   * form.
   */
  private void logPackets(Vector packets)
  {
    if (this.logLevel >= 2) {
      ByteBuffer description = new ByteBuffer();
      Packet.describePackets(description, packets, this.logLevel >= 3);
      forwardLog(description.getString());
    }
  }

  private void logPacket(Packet packet)
  {
    if (this.logLevel >= 2) {
      forwardLog(this.logLevel >= 3 ? packet.toString() : packet.getSummary());
    }
  }

  /**
   * Adds count to the running total and returns the percentage of totalBytes, capped at 100
   * because available() may underestimate. For a total of 1000 and 250 processed it returns 25. It
   * returns -1 when the total is 0 or unknown.
   */
  private int updateProgress(long count)
  {
    this.bytesProcessed += count;
    int percent = -1;
    if (this.totalBytes > 0L) {
      percent = (int)(this.bytesProcessed * 100L / this.totalBytes);
      if (percent > 100) {
        percent = 100;
      }
    }
    return percent;
  }

  private void applyAutoSelectFlags(int flags)
  {
    this.autoSelectCompression = (flags & 1) == 1;
    this.autoSelectEncryption = (flags & 2) == 2;
    this.autoSelectSignature = (flags & 4) == 4;
  }

  /**
   * Mode 8 checks nothing, mode 5 checks only decryption, mode 6 only a verified signature, and
   * mode 7 both.
   */
  private void checkMessageRequirements(int decodeMode)
  {
    if (((decodeMode == 5) || (decodeMode == 7)) && this.requireEncryption && !this.decrypted) {
      throw new PgpException(143, "The message is not encrypted.");
    }
    if (((decodeMode == 6) || (decodeMode == 7)) && this.requireSignature && !this.signatureVerified) {
      throw new PgpException(142, "The message is not signed.");
    }
  }

  /**
   * Keys given this object through setListener ask for passphrases here; the listener fills the
   * array as an output parameter.
   */
  @Override
  public void requestPassphrase(String keyUserId, String keyId, String[] passphrase)
  {
    notifyPassphraseRequest(keyUserId, keyId, passphrase);
  }

  /**
   * Asks the listener for more input with a progress event of kind 1. The data handed to target is
   * whatever inputData holds once the callback returns, so the listener supplies it by setting the
   * input data during the call. Once the listener sets the finished flag, later calls return
   * without touching target.
   */
  public void readProgressData(ByteBuffer target)
  {
    if (this.progressFinished) return;
    if (!this.readFromProgressEvent) throw new PgpException(508, "ReadFromProgressEvent is false, should not happen");

    boolean[] flags = { this.progressFinished };
    int percent = updateProgress(0L);

    forwardProgress(this.bytesProcessed, percent, 1, flags);
    this.progressFinished = flags[0];

    target.assign(this.inputData);
    this.inputData.clear();
  }

  /**
   * Gathers output in outputData and sends a kind 2 progress event when shouldNotifyProgress
   * decides to. outputData is cleared only after an event, so data under the threshold keeps
   * building up. An empty chunk sets the finished flag and forces an event.
   */
  public void writeProgressData(ByteBuffer data)
  {
    if (!this.writeToProgressEvent) throw new PgpException(508, "WriteToProgressEvent is false, should not happen");

    this.outputData.appendBytes(data.getBytes(), data.length());

    boolean[] flags = { data.length() <= 0 };
    int percent = updateProgress(0L);

    if (shouldNotifyProgress(this.outputData.length(), this.bytesProcessed, percent, 2, flags))
      this.outputData.clear();
  }

  /**
   * Appends to target without clearing it and stops at the first read that returns 0 or less.
   */
  private static void readStreamInto(InputStream stream, ByteBuffer target)
    throws PgpException
  {
    byte[] buffer = new byte[131072];

    try {
      int read;
      while ((read = stream.read(buffer)) > 0) {
        target.appendBytes(buffer, read);
      }
    } catch (IOException e) {
      throw new PgpException(115, "An I/O exception has occurred: " + PgpException.describe(e));
    }
  }

  /**
   * The log shows the key id as received; the listener gets it after formatKeyId.
   */
  public void notifyPassphraseRequest(String keyUserId, String keyId, String[] passphrase)
  {
    ByteBuffer formattedKeyId = new ByteBuffer();
    ByteBuffer message = new ByteBuffer();

    message.setString("Trying passphrase for key(");
    message.appendString(keyUserId);
    message.appendString(", id=");
    message.appendString(keyId);
    message.appendString(")");
    logDebug(message.getString());

    formattedKeyId.setString(keyId);
    PgpUtil.formatKeyId(formattedKeyId);

    forwardPassphraseRequest(keyUserId, formattedKeyId.getString(), passphrase);
  }

  public void notifyRecipient(String keyId, String publicKeyAlgorithm)
  {
    ByteBuffer formattedKeyId = new ByteBuffer();
    ByteBuffer message = new ByteBuffer();

    message.setString("Found recipient info. Key id is \"");
    message.appendString(keyId);
    message.appendString("\", public key algorithm is \"");
    message.appendString(publicKeyAlgorithm);
    message.appendString("\"");
    logDebug(message.getString());

    formattedKeyId.setString(keyId);
    PgpUtil.formatKeyId(formattedKeyId);

    forwardRecipient(formattedKeyId.getString(), publicKeyAlgorithm);
  }

  public void notifySignature(String keyId, String signingAlgorithm, String publicKeyAlgorithm)
  {
    ByteBuffer formattedKeyId = new ByteBuffer();
    ByteBuffer message = new ByteBuffer();

    message.setString("Found signature info. Key id is \"");
    message.appendString(keyId);
    message.appendString("\", signing algorithm is \"");
    message.appendString(signingAlgorithm);
    message.appendString("\", public key algorithm is \"");
    message.appendString(publicKeyAlgorithm);
    message.appendString("\"");
    logDebug(message.getString());

    formattedKeyId.setString(keyId);
    PgpUtil.formatKeyId(formattedKeyId);

    forwardSignature(formattedKeyId.getString(), signingAlgorithm, publicKeyAlgorithm);
  }

  /**
   * A result of 0 is the only thing that sets signatureVerified, which RequireSignature depends
   * on.
   */
  public void notifySignatureResult(String keyId, int verificationResult)
  {
    ByteBuffer formattedKeyId = new ByteBuffer();
    ByteBuffer message = new ByteBuffer();

    message.setString("The signature of key(id=");
    message.appendString(keyId);
    message.appendString(") ");
    switch (verificationResult)
    {
    case 0:
      message.appendString("verification succeeded");
      this.signatureVerified = true;
      break;
    case 1:
      message.appendString("verification failed");
      break;
    case 2:
      message.appendString("required key could not be found");
      break;
    default:
      break;
    }

    logDebug(message.getString());

    formattedKeyId.setString(keyId);
    PgpUtil.formatKeyId(formattedKeyId);

    forwardSignatureResult(formattedKeyId.getString(), verificationResult);
  }

  /**
   * Reports without throwing: the message is logged at info level and passed to the listener, and
   * the caller decides whether to stop.
   */
  public void notifyError(int errorCode, String errorMessage)
  {
    ByteBuffer message = new ByteBuffer();

    message.setString("Error[");
    message.appendInt(errorCode);
    message.appendString("]: ");
    message.appendString(errorMessage);
    logInfo(message.getString());

    reportError(errorCode, errorMessage);
  }

  /**
   * An event is sent when the pending byte count reaches progressThreshold, the percentage reaches
   * 100, or the finished flag is set; otherwise the bytes stay pending. With the default threshold
   * of 0 every call sends one. With 300000 and chunks of 131072, the third chunk sends one and
   * resets the count. Unknown totals give -1, so only the threshold or the flag can trigger an
   * event.
   */
  private boolean shouldNotifyProgress(long count, long processed, int percent, int kind, boolean[] flags)
  {
    this.pendingProgressBytes += count;

    if ((this.pendingProgressBytes < this.progressThreshold) && (percent < 100) && (!flags[0]))
    {
      return false;
    }

    forwardProgress(processed, percent, kind, flags);
    this.pendingProgressBytes = 0L;

    return true;
  }

  /**
   * Counts of zero or less are ignored, so end-of-stream values of -1 passed by the read loops
   * change nothing.
   */
  public void reportProgress(long processedBytes)
  {
    if (processedBytes <= 0L) return;

    boolean[] flags = { false };
    int percent = updateProgress(processedBytes);

    shouldNotifyProgress(processedBytes, this.bytesProcessed, percent, 0, flags);
  }

  @Override
  public void reportError(int errorCode, String errorMessage)
  {
    // Every forward method drops its event when no PgpListener was given to the constructor.
    if (this.listener != null) this.listener.onError(errorCode, errorMessage);
  }

  public void forwardPassphraseRequest(String keyUserId, String keyId, String[] passphrase)
  {
    if (this.listener != null) this.listener.onPassphraseRequest(keyUserId, keyId, passphrase);
  }

  public void forwardRecipient(String keyId, String publicKeyAlgorithm)
  {
    if (this.listener != null) this.listener.onRecipientInfo(keyId, publicKeyAlgorithm);
  }

  public void forwardSignature(String keyId, String signingAlgorithm, String publicKeyAlgorithm)
  {
    if (this.listener != null) this.listener.onSignatureInfo(keyId, signingAlgorithm, publicKeyAlgorithm);
  }

  public void forwardSignatureResult(String keyId, int verificationResult)
  {
    if (this.listener != null) this.listener.onSignatureResult(keyId, verificationResult);
  }

  public void forwardLog(String message)
  {
    if (this.listener != null) this.listener.onLog(message);
  }

  public void forwardProgress(long processed, int percent, int kind, boolean[] flags)
  {
    if (this.listener != null) this.listener.onProgress(processed, percent, kind, flags);
  }
}
