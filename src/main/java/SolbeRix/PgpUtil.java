/*
 * Collects static helpers for the OpenPGP code around fixed tables indexed by algorithm id: names
 * and ids of hashes, ciphers, compression and key algorithms, cipher key sizes and the RSA
 * DigestInfo prefixes. Text helpers end lines with CR LF and strip trailing blanks, carrying an
 * unfinished line between calls in a pending buffer. Byte helpers read and write big-endian
 * integers and hex. Signing and verification pick the primitive from the Java key type: DSA
 * through Bouncy Castle's DSASigner, the others through java.security.Signature, with r and s laid
 * side by side at a fixed width. The settings and one SecureRandom are static and shared by every
 * caller.
 */
package SolbeRix;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.EdECKey;
import java.security.interfaces.RSAKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSASigner;

/**
 * Static helpers of the OpenPGP code: algorithm names and ids, text canonicalisation, digests, key ids,
 * files, and the public-key signature primitives.
 **/
public class PgpUtil
{
  /**
   * Read by formatKeyId: the value 4 shortens key ids to 8 hex digits, and any other value leaves
   * them as given.
   */
  public static int keyIdLength = 8;

  private static String versionHeader = "";
  private static boolean fipsMode = false;
  /**
   * One generator shared by randomBytes and DSA signing.
   */
  private static final SecureRandom random = new SecureRandom();

  /**
   * Each table is indexed by algorithm id; null marks an id with no name here, which lookups treat
   * as unknown.
   */
  private static final String[] HASH_NAMES = { null, "MD5", "SHA1", "RIPEMD160", null, null, null, null, "SHA256", "SHA384", "SHA512", "SHA224" };
  private static final String[] CIPHER_NAMES = { "PLAINTEXT", "IDEA", "3DES", "CAST5", "BLOWFISH", null, null, "AES128", "AES192", "AES256", "TWOFISH" };
  /**
   * Key bits per cipher id, parallel to CIPHER_NAMES; 0 marks the ids keySizeBits refuses,
   * PLAINTEXT among them.
   */
  private static final int[] CIPHER_BITS = { 0, 128, 192, 128, 128, 0, 0, 128, 192, 256, 256 };
  private static final String[] COMPRESSION_NAMES = { "none", "zip", "zlib", "bzip2" };

  // ASN.1 DigestInfo prefixes of RFC 4880 5.2.2, by hash id
  private static final String[] DIGEST_INFO = { null,
    "3020300c06082a864886f70d020505000410", "3021300906052b0e03021a05000414", "3021300906052b2403020105000414", null, null, null, null,
    "3031300d060960864801650304020105000420", "3041300d060960864801650304020205000430", "3051300d060960864801650304020305000440",
    "302d300d06096086480165030402040500041c" };

  public static long currentTime()
  {
    // Whole seconds since the epoch.
    return System.currentTimeMillis() / 1000L;
  }

  // ----- defaults -----

  public static byte[] defaultSymmetricAlgorithms()
  {
    // Returns a clone so a caller changing the array cannot alter the shared defaults.
    return DefaultSubpacketValues.symmetricAlgorithms.clone();
  }

  public static int defaultSymmetricAlgorithmsLength()
  {
    return DefaultSubpacketValues.symmetricAlgorithms.length;
  }

  public static byte[] defaultHashAlgorithms()
  {
    return DefaultSubpacketValues.hashAlgorithms.clone();
  }

  public static int defaultHashAlgorithmsLength()
  {
    return DefaultSubpacketValues.hashAlgorithms.length;
  }

  public static byte[] defaultCompressionAlgorithms()
  {
    return DefaultSubpacketValues.COMPRESSION_ALGORITHMS.clone();
  }

  public static int defaultCompressionAlgorithmsLength()
  {
    return DefaultSubpacketValues.COMPRESSION_ALGORITHMS.length;
  }

  // ----- names and ids -----

  /** The RFC 4880 name of a hash ("SHA256"), as found in Hash: headers. */
  public static String hashAlgorithmName(int id)
  {
    // Id 0, out-of-range ids and null gaps give Unknown(id), for example Unknown(5).
    if (id > 0 && id < HASH_NAMES.length && HASH_NAMES[id] != null) {
      return HASH_NAMES[id];
    }
    return "Unknown(" + id + ")";
  }

  /** The id of a hash name, case and a dash ignored; 0 when unknown (callers refuse it with 126). */
  public static byte hashAlgorithmId(String name)
  {
    // For example " sha-256 " becomes SHA256 and id 8; null or blank becomes an empty key that
    // matches nothing, giving 0.
    String key = name == null ? "" : name.trim().replace("-", "").toUpperCase(Locale.ROOT);
    for (int id = 1; id < HASH_NAMES.length; id++) {
      if (key.equals(HASH_NAMES[id])) {
        return (byte)id;
      }
    }
    return 0;
  }

  public static String symmetricAlgorithmName(byte id)
  {
    // Byte ids above 127 are negative here and fall through to Unknown.
    if (id >= 0 && id < CIPHER_NAMES.length && CIPHER_NAMES[id] != null) {
      return CIPHER_NAMES[id];
    }
    return "Unknown(" + id + ")";
  }

  /** The id of a cipher name; "None" or "Plaintext" give 0 (no encryption), an unknown name is an error. */
  public static byte symmetricAlgorithmId(String name)
  {
    String key = name == null ? "" : name.trim().toUpperCase(Locale.ROOT);
    // An empty or null name means no encryption, and TRIPLEDES is accepted as another name for id
    // 2, which the table lists as 3DES.
    if (key.equals("NONE") || key.equals("") || key.equals("TRIPLEDES")) {
      return (byte)(key.equals("TRIPLEDES") ? 2 : 0);
    }
    // Starting at index 0 lets PLAINTEXT map to 0; the null gaps never equal the key.
    for (int id = 0; id < CIPHER_NAMES.length; id++) {
      if (key.equals(CIPHER_NAMES[id])) {
        return (byte)id;
      }
    }
    throw new PgpException(125, "Unsupported symmetric algorithm: " + name + ".");
  }

  public static String compressionName(byte id)
  {
    if (id >= 0 && id < COMPRESSION_NAMES.length) {
      return COMPRESSION_NAMES[id];
    }
    return "Unknown(" + id + ")";
  }

  /** The id of a compression name ("none", "zip", "zlib", "bzip2"); an unknown name is an error. */
  public static byte compressionId(String name)
  {
    String key = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    // An empty or null name gives 0, the id of none.
    if (key.equals("")) {
      return 0;
    }
    for (int id = 0; id < COMPRESSION_NAMES.length; id++) {
      if (key.equals(COMPRESSION_NAMES[id])) {
        return (byte)id;
      }
    }
    throw new PgpException(124, "Unsupported compression method: " + name + ".");
  }

  public static String publicKeyAlgorithmName(int id)
  {
    switch (id) {
    // Ids 1, 2 and 3 all name RSA.
    case 1: case 2: case 3:
      return "RSA";
    case 16:
      return "ElGamal";
    case 17:
      return "DSA";
    case 18:
      return "ECDH";
    case 19:
      return "ECDSA";
    case 22:
      return "EdDSA";
    default:
      return "Unknown(" + id + ")";
    }
  }

  public static String keyAlgorithmName(int id)
  {
    return publicKeyAlgorithmName(id);
  }

  public static String signatureTypeName(int type)
  {
    switch (type) {
    case 0x00: return "binary document";
    case 0x01: return "text document";
    case 0x02: return "standalone";
    case 0x10: return "generic certification";
    case 0x11: return "persona certification";
    case 0x12: return "casual certification";
    case 0x13: return "positive certification";
    case 0x18: return "subkey binding";
    case 0x19: return "primary key binding";
    case 0x1F: return "direct key";
    case 0x20: return "key revocation";
    case 0x28: return "subkey revocation";
    case 0x30: return "certification revocation";
    case 0x40: return "timestamp";
    case 0x50: return "third-party confirmation";
    default: return "unknown(" + type + ")";
    }
  }

  public static String errorMessage(int code)
  {
    switch (code) {
    case 105: return "Unexpected end of packet data.";
    case 106: return "Invalid signature subpacket.";
    case 107: return "Unknown packet tag.";
    case 120: return "Signing failed.";
    case 129: return "Another operation is in progress.";
    case 141: return "No input data.";
    default: return "Error " + code + ".";
    }
  }

  // ----- algorithm choice -----

  /** A hash fit for the key: DSA gets one of its q size (SHA1 up to 1024 bits, else SHA256); other keys keep it. */
  public static byte hashForKey(int publicKeyAlgorithm, int bits, byte hash)
  {
    if (publicKeyAlgorithm == 17) {
      // A 2048-bit DSA key gets 8 (SHA256) whatever hash was asked for; a 1024-bit one gets 2
      // (SHA1).
      return (byte)(bits <= 1024 ? 2 : 8);
    }
    return hash;
  }

  public static boolean containsAlgorithm(byte[] list, int count, byte id)
  {
    // Stops at count or at the array's end, whichever comes first, so an oversized count does not
    // overrun the list.
    for (int index = 0; index < count && index < list.length; index++) {
      if (list[index] == id) {
        return true;
      }
    }
    return false;
  }

  public static int keySizeBits(byte cipher)
  {
    // Id 9 gives 256; ids 0, 5 and 6, and anything outside the table, throw code 125.
    if (cipher >= 0 && cipher < CIPHER_BITS.length && CIPHER_BITS[cipher] > 0) {
      return CIPHER_BITS[cipher];
    }
    throw new PgpException(125, "Unsupported symmetric algorithm: " + symmetricAlgorithmName(cipher) + ".");
  }

  public static void randomBytes(ByteBuffer out, int count)
  {
    byte[] bytes = new byte[count];
    random.nextBytes(bytes);
    out.appendBytes(bytes, count);
  }

  // ----- settings -----

  public static String getVersionHeader()
  {
    return versionHeader;
  }

  public static void setVersionHeader(String value)
  {
    // Null is stored as an empty string, so getVersionHeader never returns null.
    versionHeader = value == null ? "" : value;
  }

  public static boolean isFipsMode()
  {
    return fipsMode;
  }

  public static void setFipsMode(boolean value)
  {
    fipsMode = value;
  }

  // ----- bytes, hex and key ids -----

  /** Appends the hex of the first n bytes of id (n clamped to its length), in capitals. */
  public static void toHex(byte[] id, int n, ByteBuffer out)
  {
    // Null appends nothing; bytes 0A FF with n 2 append "0AFF", and an n beyond the array stops at
    // its end.
    if (id == null) {
      return;
    }
    StringBuilder text = new StringBuilder();
    for (int index = 0; index < Math.min(n, id.length); index++) {
      text.append(String.format("%02X", id[index] & 0xFF));
    }
    out.appendString(text.toString());
  }

  public static void appendHex(byte[] data, int n, ByteBuffer out)
  {
    toHex(data, n, out);
  }

  /** Shortens a 16-digit key id to its last 8 digits when keyIdLength is 4. */
  public static void formatKeyId(ByteBuffer keyId)
  {
    String text = keyId.getString();
    // "0123456789ABCDEF" becomes "89ABCDEF"; ids of 8 digits or fewer stay unchanged.
    if (keyIdLength == 4 && text.length() > 8) {
      keyId.setString(text.substring(text.length() - 8));
    }
  }

  public static int bytesToInt(byte[] data, int offset, int n)
  {
    int value = 0;
    for (int index = 0; index < n; index++) {
      // Big-endian: bytes 01 02 give 258; with n 4 and the top bit set the result is negative, and
      // bytes past the fourth push earlier ones out.
      value = (value << 8) | (data[offset + index] & 0xFF);
    }
    return value;
  }

  public static boolean isBitSet(int value, int bit)
  {
    return ((value >> bit) & 1) != 0;
  }

  /** Appends v as an n-byte big-endian number. */
  public static void putInt(ByteBuffer out, int value, int n)
  {
    for (int index = n - 1; index >= 0; index--) {
      // Most significant byte first: value 258 with n 2 appends 01 02; with n below 4 the higher
      // bytes of value are dropped.
      out.appendByte((byte)(value >>> (8 * index)));
    }
  }

  public static void formatDate(long seconds, String pattern, ByteBuffer out)
  {
    // A new formatter per call, because SimpleDateFormat is not thread-safe; UTC and Locale.ROOT
    // keep the output independent of host settings.
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    out.appendString(format.format(new Date(seconds * 1000L)));
  }

  // ----- files and text -----

  /** True when bit 7 is clear: armoured text rather than a binary packet header. */
  public static boolean isAsciiChar(byte b)
  {
    return (b & 0x80) == 0;
  }

  public static boolean isEmpty(String s)
  {
    return (s == null) || (s.length() == 0);
  }

  public static boolean fileExists(String name)
  {
    if (isEmpty(name)) {
      return false;
    }
    try {
      // Directories and names the security manager refuses both count as absent.
      return new File(name).isFile();
    } catch (SecurityException e) {
      return false;
    }
  }

  public static void readFile(String name, ByteBuffer out)
  {
    try {
      out.appendAll(Files.readAllBytes(new File(name).toPath()));
    } catch (IOException e) {
      // The I/O error is reported as code 115 with its message, or its class name when it has
      // none.
      throw new PgpException(115, "An I/O exception has occurred: " + PgpException.describe(e));
    }
  }

  public static void extractFileName(String path, ByteBuffer out)
  {
    // Replaces the buffer's content with the last path element, so "dir/a.pgp" gives "a.pgp".
    out.setString(new File(path).getName());
  }

  public static void textToBytes(String text, ByteBuffer out)
  {
    out.appendString(text);
  }

  public static void writeText(ByteBuffer out, String text)
  {
    out.appendString(text);
  }

  public static void bytesToText(ByteBuffer out, byte[] data, int offset, int n)
  {
    out.appendBytes(Arrays.copyOfRange(data, offset, offset + n), n);
  }

  /** Drops the CR of each CR LF; a CR at the end stays, so a break split across chunks stays one break. */
  public static void normalizeLineEndings(byte[] data, int n, ByteBuffer out)
  {
    byte[] result = new byte[n];
    int count = 0;
    for (int index = 0; index < n; index++) {
      // The bytes a, CR, LF, b, CR with n 5 give a, LF, b, CR: a CR is dropped only when its LF is
      // inside the same call.
      if (data[index] == '\r' && index + 1 < n && data[index + 1] == '\n') {
        continue;
      }
      result[count++] = data[index];
    }
    out.appendBytes(result, count);
  }

  /**
   * Writes each whole line of pending + data to out without trailing spaces, tabs or CR, ended by CR LF;
   * the open last line stays in pending.
   **/
  public static void canonicalizeText(byte[] data, int n, boolean unused, ByteBuffer out, ByteBuffer pending)
  {
    // With pending "ab" and data "c", space, CR, LF, "d", the line "abc" is written with CR LF
    // after its space and CR are stripped, and "d" stays pending.
    pending.appendBytes(data, n);
    byte[] text = pending.getBytes();
    int start = 0;
    for (int index = 0; index < text.length; index++) {
      if (text[index] == '\n') {
        appendLine(text, start, index, out);
        out.appendBytes(new byte[] { '\r', '\n' }, 2);
        start = index + 1;
      }
    }
    // The same pending buffer must be passed to the next call, so that the open line is joined
    // with the data that follows.
    pending.setData(Arrays.copyOfRange(text, start, text.length), text.length - start);
  }

  /** A whole text canonicalised: lines ended by CR LF, without ending after the last line. */
  public static void canonicalize(ByteBuffer in, ByteBuffer out)
  {
    ByteBuffer pending = new ByteBuffer();
    canonicalizeText(in.getBytes(), in.length(), false, out, pending);
    byte[] rest = pending.getBytes();
    // The rest after the last LF is written with no line ending; a text ending in LF leaves
    // nothing here.
    appendLine(rest, 0, rest.length, out);
  }

  private static void appendLine(byte[] text, int start, int end, ByteBuffer out)
  {
    // Strips trailing spaces, tabs and CRs, so a CR LF line and an LF line give the same bytes.
    while (end > start && (text[end - 1] == ' ' || text[end - 1] == '\t' || text[end - 1] == '\r')) {
      end--;
    }
    out.appendBytes(Arrays.copyOfRange(text, start, end), end - start);
  }

  // ----- digests -----

  public static Digest createDigest(int id)
  {
    // Ids without a name in HASH_NAMES are refused with 126 before any digest is built.
    if (id <= 0 || id >= HASH_NAMES.length || HASH_NAMES[id] == null) {
      throw new PgpException(126, "Unsupported hash algorithm: " + hashAlgorithmName(id) + ".");
    }
    return Digests.create(HASH_NAMES[id]);
  }

  public static Digest copyDigest(Digest digest)
  {
    try {
      return (Digest)digest.clone();
    } catch (CloneNotSupportedException e) {
      throw new PgpException(e, 508, "The digest cannot be copied.");
    }
  }

  public static void updateDigest(Digest digest, byte[] data, int n)
  {
    digest.update(data, 0, n);
  }

  public static void updateDigestRange(Digest digest, byte[] data, int offset, int n)
  {
    digest.update(data, offset, n);
  }

  /**
   * update, updateRange and updateTrailer forward unchanged to the two methods above.
   */
  public static void update(Digest digest, byte[] data, int n)
  {
    updateDigest(digest, data, n);
  }

  public static void updateRange(Digest digest, byte[] data, int offset, int n)
  {
    updateDigestRange(digest, data, offset, n);
  }

  public static void updateTrailer(Digest digest, byte[] data, int n)
  {
    updateDigest(digest, data, n);
  }

  /** Finishes the digest and appends its value to out. */
  public static void finish(Digest digest, ByteBuffer out)
  {
    out.appendAll(Digests.finish(digest));
  }

  // ----- signatures -----

  /**
   * Signs a digest. RSA gives one value; DSA, ECDSA and EdDSA give r and s of equal width, one after the other.
   **/
  public static void sign(Object privateKey, byte[] digest, int n, String hashName, ByteBuffer out)
  {
    // The first n bytes of digest are signed; copyOf pads with zeros when n exceeds its length.
    byte[] hash = Arrays.copyOf(digest, n);
    try {
      if (privateKey instanceof DSAPrivateKey) {
        DSAPrivateKey key = (DSAPrivateKey)privateKey;
        DSASigner signer = new DSASigner();
        signer.init(true, new ParametersWithRandom(new DSAPrivateKeyParameters(key.getX(), dsaParameters(key)), random));
        BigInteger[] rs = signer.generateSignature(hash);
        // r and s are left-padded to the byte width of q, for example 20 bytes each for a 160-bit
        // q, so the two halves split evenly.
        int width = (key.getParams().getQ().bitLength() + 7) / 8;
        out.appendAll(fixedWidth(rs[0], width));
        out.appendAll(fixedWidth(rs[1], width));
      } else if (privateKey instanceof RSAKey) {
        // NONEwithRSA adds PKCS#1 v1.5 padding but does no hashing, so the DigestInfo prefix of
        // the hash is put in front here.
        Signature signer = Signature.getInstance("NONEwithRSA");
        signer.initSign((PrivateKey)privateKey);
        signer.update(digestInfo(hashName, hash));
        out.appendAll(signer.sign());
      } else if (privateKey instanceof ECKey) {
        // The P1363 format already gives r and s side by side at the width of the curve order.
        Signature signer = Signature.getInstance("NONEwithECDSAinP1363Format");
        signer.initSign((PrivateKey)privateKey);
        signer.update(hash);
        out.appendAll(signer.sign());
      } else if (privateKey instanceof EdECKey) {
        // Every EdEC key is used as Ed25519, and the digest bytes themselves are the signed
        // message.
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign((PrivateKey)privateKey);
        signer.update(hash);
        out.appendAll(signer.sign());
      } else {
        throw new CryptoException(120, "Unsupported signing key.");
      }
    } catch (java.security.GeneralSecurityException e) {
      // Provider errors become CryptoException code 120, carrying the cause.
      throw new CryptoException(120, PgpException.describe(e), e);
    }
  }

  /** Checks a signature value (s1, s2 the MPIs: RSA s1 only, else r and s) against a digest. */
  public static boolean verifySignature(Object publicKey, byte[] s1, int n1, byte[] s2, int n2, byte[] digest, int n, String hashName)
  {
    byte[] hash = Arrays.copyOf(digest, n);
    // s1 is read as an unsigned number, so a set top bit never makes it negative.
    BigInteger first = new BigInteger(1, Arrays.copyOf(s1, n1));
    try {
      if (publicKey instanceof DSAPublicKey) {
        DSAPublicKey key = (DSAPublicKey)publicKey;
        DSASigner verifier = new DSASigner();
        verifier.init(false, new DSAPublicKeyParameters(key.getY(), dsaParameters(key)));
        return verifier.verifySignature(hash, first, new BigInteger(1, Arrays.copyOf(s2, n2)));
      } else if (publicKey instanceof RSAKey) {
        // A signature MPI loses its leading zero bytes, so it is padded back to the modulus width:
        // a 2048-bit modulus needs 256 bytes, and a 255-byte value gets one zero in front.
        int width = (((RSAKey)publicKey).getModulus().bitLength() + 7) / 8;
        Signature verifier = Signature.getInstance("NONEwithRSA");
        verifier.initVerify((PublicKey)publicKey);
        verifier.update(digestInfo(hashName, hash));
        return verifier.verify(fixedWidth(first, width));
      } else if (publicKey instanceof ECKey) {
        // A curve with a 256-bit order gives 32-byte r and s, joined into a 64-byte value.
        int width = (((ECKey)publicKey).getParams().getOrder().bitLength() + 7) / 8;
        return verifyConcatenated("NONEwithECDSAinP1363Format", (PublicKey)publicKey, first, s2, n2, width, hash);
      } else if (publicKey instanceof EdECKey) {
        return verifyConcatenated("Ed25519", (PublicKey)publicKey, first, s2, n2, 32, hash);
      }
      throw new CryptoException(119, "Unsupported verification key.");
    } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
      // Provider errors and malformed values give false rather than an exception.
      return false;
    }
  }

  private static boolean verifyConcatenated(String algorithm, PublicKey key, BigInteger r, byte[] s2, int n2, int width, byte[] hash)
    throws java.security.GeneralSecurityException
  {
    ByteBuffer value = new ByteBuffer();
    // r and s are joined at the same width, as the P1363 and Ed25519 verifiers expect.
    value.appendAll(fixedWidth(r, width));
    value.appendAll(fixedWidth(new BigInteger(1, Arrays.copyOf(s2, n2)), width));
    Signature verifier = Signature.getInstance(algorithm);
    verifier.initVerify(key);
    verifier.update(hash);
    return verifier.verify(value.getBytes());
  }

  private static DSAParameters dsaParameters(java.security.interfaces.DSAKey key)
  {
    return new DSAParameters(key.getParams().getP(), key.getParams().getQ(), key.getParams().getG());
  }

  static byte[] fixedWidth(BigInteger value, int width)
  {
    // toByteArray can add a sign byte (0x80 gives 00 80) or be shorter than width. Keeping the
    // rightmost bytes drops the sign byte and zero-pads on the left, so 0x80 at width 2 gives 00
    // 80; a value wider than width loses its high bytes.
    byte[] bytes = value.toByteArray();
    byte[] result = new byte[width];
    int copy = Math.min(bytes.length, width);
    System.arraycopy(bytes, bytes.length - copy, result, width - copy, copy);
    return result;
  }

  private static byte[] digestInfo(String hashName, byte[] hash)
  {
    // The name is mapped back to its id. An unknown name gives 0, whose entry is null, and both
    // tables have the same length, so any id returned is in range.
    String prefix = DIGEST_INFO[hashAlgorithmId(hashName)];
    if (prefix == null) {
      throw new CryptoException(126, "Unsupported hash algorithm: " + hashName);
    }
    ByteBuffer info = new ByteBuffer();
    for (int index = 0; index < prefix.length(); index += 2) {
      // Each pair of hex digits becomes one byte, and the raw hash follows.
      info.appendByte((byte)Integer.parseInt(prefix.substring(index, index + 2), 16));
    }
    info.appendAll(hash);
    return info.getBytes();
  }
}
