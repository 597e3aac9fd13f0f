/*
 * Converts OpenPGP data to and from ASCII armour, and builds or splits clear-signed messages.
 * Writing goes through startOutput, which emits the BEGIN line and headers once. Then
 * writeClearText writes a signed message's text, and writeBytes buffers bytes into 64-character
 * base64 lines while updating the CRC-24; finish writes the rest, the checksum and the END line.
 * Reading starts with open, which tells binary from armour and reads the headers; read then
 * decodes base64 lines on demand through fillDecoded and checks the CRC at the END line. For a
 * signed message the clear text must be drained with the clear-text read before the signature data
 * can be read.
 */
package SolbeRix;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

/**
 * OpenPGP ASCII armour (RFC 4880 section 6) with its CRC-24, and clear-signed text (section 7).
 * Types: 0 MESSAGE, 1 PUBLIC KEY BLOCK, 2 PRIVATE KEY BLOCK, 5 SIGNATURE, 6 SIGNED MESSAGE, 99 binary (no armour).
 * Read as a PacketSource (open, then readByte/read) or whole (decode); written as a PacketWriter
 * (setOutputStream, writeBytes, finish) or whole (encode).
 **/
public class ArmoredMessage implements PacketSource, PacketWriter
{
  /**
   * The index is the armour type number; slots 3 and 4 are null, so label rejects those types.
   */
  private static final String[] LABELS = { "MESSAGE", "PUBLIC KEY BLOCK", "PRIVATE KEY BLOCK", null, null, "SIGNATURE", "SIGNED MESSAGE" };
  /**
   * 48 raw bytes encode to exactly 64 base64 characters, the width of each full armour line.
   */
  private static final int LINE_BYTES = 48;

  private int type = 0;
  /**
   * Parallel lists: a header's name and value share an index, readHeaders appends to both, and
   * setHeaderCount resizes both.
   */
  private Vector headerNames = new Vector();
  private Vector headerValues = new Vector();
  /**
   * When true, writeHeaderLine folds a long value onto several lines that repeat the header name.
   */
  private boolean splitHeaders = true;
  private ResultListener listener;
  private ByteBuffer data = new ByteBuffer();
  private String clearText = "";
  private String hashAlgorithm = "";

  // writing
  private OutputStream output;
  /**
   * Set by startOutput so the BEGIN line and headers go out once per message, however many write
   * calls follow.
   */
  private boolean headerWritten;
  /**
   * For type 6, becomes true once the SIGNATURE armour has been opened after the clear text.
   */
  private boolean signatureStarted;
  /**
   * Kept across writeClearText calls, so dash escaping knows whether a chunk begins a line.
   */
  private boolean atLineStart = true;
  /**
   * Bytes not yet written because they do not fill a whole 48-byte line; finish encodes what is
   * left.
   */
  private ByteBuffer lineBytes = new ByteBuffer();
  /**
   * The CRC-24 initial value; encode and open reset it, and the CRC covers the raw bytes, not the
   * base64 text.
   */
  private int crc = 0xB704CE;

  // reading: 0 binary, 1 clear text, 2 base64, 3 end
  private InputStream input;
  /**
   * Counted by the filter stream made in open; bytesReported trails it, so the listener gets only
   * the increase.
   */
  private long bytesRead;
  private long bytesReported;
  private int readState;
  private StringBuilder base64Text = new StringBuilder();
  /**
   * The last batch of decoded bytes; decodedPosition is how far read has copied out of it.
   */
  private byte[] decoded = new byte[0];
  private int decodedPosition;
  /**
   * The four base64 characters after "=" on the checksum line, or null when none was read, which
   * skips the check.
   */
  private String checksum;
  /**
   * Clear text already unescaped but not yet returned; textPosition is the read point in it.
   */
  private ByteBuffer text = new ByteBuffer();
  private int textPosition;
  /**
   * The break of the last clear-text line, held back and added only when another text line
   * follows, so the break before the signature is dropped.
   */
  private byte[] pendingBreak = new byte[0];

  public int getType()
  {
    return this.type;
  }

  public void setType(int value)
  {
    this.type = value;
  }

  public void setListener(ResultListener value)
  {
    this.listener = value;
  }

  public void setSplitHeaders(boolean value)
  {
    this.splitHeaders = value;
  }

  public byte[] getData()
  {
    return this.data.getBytes();
  }

  public int getDataLength()
  {
    return this.data.length();
  }

  public void setData(byte[] value, int length)
  {
    this.data.setData(value, length);
  }

  public String getClearText()
  {
    return this.clearText;
  }

  public void setClearText(String value)
  {
    this.clearText = value;
  }

  public void setHashAlgorithm(String value)
  {
    this.hashAlgorithm = value;
  }

  // ----- headers -----

  public int getHeaderCount()
  {
    return this.headerNames.size();
  }

  public void setHeaderCount(int count)
  {
    this.headerNames.setSize(count);
    this.headerValues.setSize(count);
  }

  public String getHeaderName(int index)
  {
    return (String)this.headerNames.get(index);
  }

  public void setHeaderName(int index, String name)
  {
    this.headerNames.set(index, name);
  }

  public String getHeaderValue(int index)
  {
    return (String)this.headerValues.get(index);
  }

  public void setHeaderValue(int index, String value)
  {
    this.headerValues.set(index, value);
  }

  public int findHeader(String name)
  {
    for (int index = 0; index < this.headerNames.size(); index++) {
      // Case is ignored; a null name never matches and gives -1.
      if (name != null && name.equalsIgnoreCase((String)this.headerNames.get(index))) {
        return index;
      }
    }
    return -1;
  }

  /** The names of all Hash headers of a clear-signed message, comma-joined. */
  public String getHashHeader()
  {
    StringBuilder names = new StringBuilder();
    for (int index = 0; index < this.headerNames.size(); index++) {
      // Headers from the signed-message section and from the signature armour are both in these
      // lists, since only open clears them.
      if ("Hash".equalsIgnoreCase((String)this.headerNames.get(index))) {
        if (names.length() > 0) {
          names.append(',');
        }
        names.append((String)this.headerValues.get(index));
      }
    }
    return names.toString();
  }

  // ----- writing -----

  public void setOutputStream(OutputStream stream)
  {
    this.output = stream;
  }

  private void write(String value)
  {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    writeRaw(bytes, bytes.length);
  }

  private void writeRaw(byte[] bytes, int length)
  {
    try {
      this.output.write(bytes, 0, length);
    } catch (IOException e) {
      // I/O failures while writing become an unchecked PgpException with code 116.
      throw new PgpException(e, 116, "An I/O exception has occurred: " + PgpException.describe(e));
    }
  }

  private String label(int armourType)
  {
    // Rejects negative types, types past 6 such as 99, and the null slots 3 and 4, with error 508.
    if (armourType < 0 || armourType >= LABELS.length || LABELS[armourType] == null) {
      throw new PgpException(508, "Unknown armour type " + armourType);
    }
    return LABELS[armourType];
  }

  private void writeArmourHeader(int armourType)
  {
    write("-----BEGIN PGP " + label(armourType) + "-----\n");
    // A Version line from PgpUtil is added only when one is configured and no Version header was
    // set.
    if (PgpUtil.getVersionHeader().length() > 0 && findHeader("Version") < 0) {
      writeHeaderLine("Version", PgpUtil.getVersionHeader());
    }
    for (int index = 0; index < this.headerNames.size(); index++) {
      // Hash headers are left out because startOutput writes the signed message's Hash line; unset
      // null names from setHeaderCount are skipped.
      if (this.headerNames.get(index) != null && !"Hash".equalsIgnoreCase((String)this.headerNames.get(index))) {
        writeHeaderLine((String)this.headerNames.get(index), (String)this.headerValues.get(index));
      }
    }
    write("\n");
  }

  private void writeHeaderLine(String name, String value)
  {
    String rest = value == null ? "" : value;
    // The room left for the value after "name: " in a 64-character line. For example, "Comment"
    // leaves 55, so a 120-character value is written as lines of 55, 55 and 10.
    int width = 64 - name.length() - 2;
    // The width > 0 test stops folding when a name has 62 or more characters, so the value goes on
    // one long line.
    while (this.splitHeaders && rest.length() > width && width > 0) {
      write(name + ": " + rest.substring(0, width) + "\n");
      rest = rest.substring(width);
    }
    write(name + ": " + rest + "\n");
  }

  private void startOutput()
  {
    if (this.headerWritten) {
      return;
    }
    this.headerWritten = true;
    // A signed message opens with its own BEGIN line and a single Hash line; the SIGNATURE armour
    // header comes later, from writeBytes.
    if (this.type == 6) {
      write("-----BEGIN PGP SIGNED MESSAGE-----\n");
      write("Hash: " + this.hashAlgorithm + "\n\n");
    } else if (this.type != 99) {
      writeArmourHeader(this.type);
    }
  }

  /** Writes clear text of a signed message; with dashEscape, lines starting with '-' get "- " before them. */
  public void writeClearText(byte[] buffer, int length, boolean dashEscape)
  {
    startOutput();
    ByteBuffer escaped = new ByteBuffer();
    for (int index = 0; index < length; index++) {
      // Only a '-' at a line start is escaped, so "-x\n" becomes "- -x\n" while a '-' inside a
      // line is kept as it is.
      if (this.atLineStart && dashEscape && buffer[index] == '-') {
        escaped.appendBytes(new byte[] { '-', ' ' }, 2);
      }
      escaped.appendByte(buffer[index]);
      // A byte after a newline counts as a line start, even when it arrives in the next call.
      this.atLineStart = buffer[index] == '\n';
    }
    writeRaw(escaped.getBytes(), escaped.length());
  }

  @Override
  public void writeBytes(byte[] buffer, int length)
  {
    startOutput();
    // Binary output skips the header, base64, the line buffer and the CRC.
    if (this.type == 99) {
      writeRaw(buffer, length);
      return;
    }
    // The first binary write of a signed message ends the text with a line break and opens the
    // SIGNATURE armour.
    if (this.type == 6 && !this.signatureStarted) {
      this.signatureStarted = true;
      write("\n");
      writeArmourHeader(5);
    }
    for (int index = 0; index < length; index++) {
      // The CRC is over the raw bytes, matching what decodeBase64 computes when reading.
      this.crc = updateCrc(this.crc, buffer[index]);
    }
    this.lineBytes.appendBytes(buffer, length);
    if (this.lineBytes.length() >= LINE_BYTES) {
      byte[] pending = this.lineBytes.getBytes();
      // Only whole 48-byte groups are encoded now; for example, 100 pending bytes give two lines
      // from 96 bytes, and 4 bytes are kept.
      int whole = pending.length - pending.length % LINE_BYTES;
      for (int offset = 0; offset < whole; offset += LINE_BYTES) {
        write(Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(pending, offset, offset + LINE_BYTES)) + "\n");
      }
      this.lineBytes.setData(java.util.Arrays.copyOfRange(pending, whole, pending.length), pending.length - whole);
    }
  }

  /** Writes what is left, the CRC-24 and the END line; the stream stays open. */
  @Override
  public void finish(boolean propagate)
  {
    if (this.type != 99) {
      // A signed message with no signature bytes still gets its SIGNATURE header, through an empty
      // writeBytes.
      if (this.type == 6 && !this.signatureStarted) {
        writeBytes(new byte[0], 0);
      }
      // Gives even a message with no bytes its BEGIN line.
      startOutput();
      if (this.lineBytes.length() > 0) {
        // Only this last line can be shorter than 64 characters; it carries base64 padding.
        write(Base64.getEncoder().encodeToString(this.lineBytes.getBytes()) + "\n");
        this.lineBytes.clear();
      }
      // The 24-bit CRC as three big-endian bytes, which encode to the four characters after "=".
      byte[] crcBytes = { (byte)(this.crc >> 16), (byte)(this.crc >> 8), (byte)this.crc };
      write("=" + Base64.getEncoder().encodeToString(crcBytes) + "\n");
      // A signed message ends with the SIGNATURE label, because its binary part is the signature.
      write("-----END PGP " + label(this.type == 6 ? 5 : this.type) + "-----\n");
    }
    try {
      this.output.flush();
    } catch (IOException e) {
      throw new PgpException(e, 116, "An I/O exception has occurred: " + PgpException.describe(e));
    }
  }

  /** The whole armoured text of getData() (and, for type 6, of the clear text) appended to out. */
  public void encode(ByteBuffer out)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    setOutputStream(bytes);
    // Resets the write state, so encode can run more than once on the same object.
    this.headerWritten = false;
    this.signatureStarted = false;
    this.atLineStart = true;
    this.crc = 0xB704CE;
    if (this.type == 6) {
      byte[] textBytes = this.clearText.getBytes(StandardCharsets.UTF_8);
      writeClearText(textBytes, textBytes.length, true);
    }
    writeBytes(this.data.getBytes(), this.data.length());
    finish(true);
    out.appendAll(bytes.toByteArray());
  }

  private static int updateCrc(int crc, byte b)
  {
    // Each byte is XORed into the top of the 24-bit register, then shifted in bit by bit. Whenever
    // bit 24 is set, the generator is XORed in, and the mask keeps 24 bits.
    crc ^= (b & 0xFF) << 16;
    for (int bit = 0; bit < 8; bit++) {
      crc <<= 1;
      if ((crc & 0x1000000) != 0) {
        crc ^= 0x1864CFB;
      }
    }
    return crc & 0xFFFFFF;
  }

  // ----- reading -----

  /**
   * Starts reading a message: binary (type 99) when the first byte has bit 7 set, else armour, whose
   * BEGIN line gives the type and whose headers are read. Empty input is an error (141) unless allowed.
   **/
  public void open(InputStream stream, boolean allowEmpty)
  {
    this.bytesRead = 0L;
    this.bytesReported = 0L;
    // The filter counts bytes read from the source for progress reports, and the buffered wrapper
    // allows mark and reset for peeking at the first byte.
    this.input = new BufferedInputStream(new FilterInputStream(stream) {
      @Override
      public int read(byte[] buffer, int offset, int length) throws IOException
      {
        int count = super.read(buffer, offset, length);
        if (count > 0) {
          ArmoredMessage.this.bytesRead += count;
        }
        return count;
      }
    });
    // Clears the headers and checksum of an earlier message, so the object can be reused.
    this.headerNames.clear();
    this.headerValues.clear();
    this.crc = 0xB704CE;
    this.checksum = null;
    int first;
    try {
      this.input.mark(1);
      // Peeks at the first byte and resets, so whichever path follows reads that byte again.
      first = this.input.read();
      this.input.reset();
    } catch (IOException e) {
      throw new PgpException(e, 115, "An I/O exception has occurred: " + PgpException.describe(e));
    }
    // Empty input that is allowed counts as an empty binary message: readState 3 makes read return
    // -1 at once.
    if (first < 0) {
      if (!allowEmpty) {
        throw new PgpException(141, PgpUtil.errorMessage(141));
      }
      this.type = 99;
      this.readState = 3;
      return;
    }
    // A first byte that PgpUtil.isAsciiChar rejects means binary packets, which read passes
    // through in state 0.
    if (!PgpUtil.isAsciiChar((byte)first)) {
      this.type = 99;
      this.readState = 0;
      return;
    }
    ByteBuffer line = new ByteBuffer();
    String beginLine;
    // Text before the BEGIN line is skipped; reaching the end without one gives error 123.
    do {
      if (readLine(line) == null) {
        throw new PgpException(123, "No ASCII armour header found.");
      }
      beginLine = line.getString().trim();
    } while (!beginLine.startsWith("-----BEGIN PGP "));
    this.type = -1;
    // The BEGIN line must match a label exactly; for example, "-----BEGIN PGP SIGNATURE-----"
    // gives type 5.
    for (int index = 0; index < LABELS.length; index++) {
      if (LABELS[index] != null && beginLine.equals("-----BEGIN PGP " + LABELS[index] + "-----")) {
        this.type = index;
      }
    }
    if (this.type < 0) {
      throw new PgpException(123, "Unsupported ASCII armour: " + beginLine);
    }
    readHeaders();
    // A signed message's text comes first, so reading starts in the clear-text state; otherwise
    // the base64 body follows the headers.
    this.readState = this.type == 6 ? 1 : 2;
  }

  private void readHeaders()
  {
    ByteBuffer line = new ByteBuffer();
    while (readLine(line) != null) {
      String header = line.getString().trim();
      if (header.length() == 0) {
        return;
      }
      // Splits at the first ": ", so a value may contain colons; a line without ": ", or one that
      // starts with it, gives error 105.
      int colon = header.indexOf(": ");
      if (colon <= 0) {
        throw new PgpException(105, "Invalid ASCII armour header: " + header);
      }
      this.headerNames.add(header.substring(0, colon));
      this.headerValues.add(header.substring(colon + 2));
    }
    throw new PgpException(105, "Unexpected end of ASCII armour.");
  }

  /** Reads a line into line (without its break); returns the break ("" at the end), or null at the end of input. */
  private byte[] readLine(ByteBuffer line)
  {
    line.clear();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      int b;
      while ((b = this.input.read()) >= 0) {
        // A trailing CR is dropped, so CRLF and LF lines give the same content; the returned break
        // tells which one ended the line.
        if (b == '\n') {
          byte[] content = bytes.toByteArray();
          if (content.length > 0 && content[content.length - 1] == '\r') {
            line.setData(content, content.length - 1);
            return new byte[] { '\r', '\n' };
          }
          line.setData(content, content.length);
          return new byte[] { '\n' };
        }
        bytes.write(b);
      }
    } catch (IOException e) {
      throw new PgpException(e, 115, "An I/O exception has occurred: " + PgpException.describe(e));
    }
    // Nothing was read before the end, so there is no line. Text without a final break comes back
    // with an empty break.
    if (bytes.size() == 0) {
      return null;
    }
    line.setData(bytes.toByteArray(), bytes.size());
    return new byte[0];
  }

  private void reportRead()
  {
    // Only the increase since the last report goes to the listener; bytesReported moves on even
    // without a listener.
    if (this.listener != null && this.bytesRead > this.bytesReported) {
      this.listener.reportProgress(this.bytesRead - this.bytesReported);
    }
    this.bytesReported = this.bytesRead;
  }

  /** Decodes armour lines until some bytes are at hand; false at the END line. */
  private boolean fillDecoded()
  {
    ByteBuffer line = new ByteBuffer();
    // Loops until unread bytes exist or the armour ends. A line may give no bytes, as a checksum
    // line or fewer than four new characters do.
    while (this.decodedPosition >= this.decoded.length && this.readState == 2) {
      if (readLine(line) == null) {
        throw new PgpException(105, "Unexpected end of ASCII armour.");
      }
      String content = line.getString().trim();
      // At the END line the rest of the base64 is decoded, and only then is the CRC checked, so a
      // mismatch shows on the read that reaches the end.
      if (content.startsWith("-----END PGP ")) {
        decodeBase64(true);
        this.readState = 3;
        checkCrc();
      } else if (content.startsWith("=") && content.length() == 5) {
        this.checksum = content.substring(1);
      } else {
        this.base64Text.append(content);
        decodeBase64(false);
      }
    }
    return this.decodedPosition < this.decoded.length;
  }

  private void decodeBase64(boolean all)
  {
    // Until the end, only whole 4-character groups are decoded; for example, 66 buffered
    // characters decode 64 into 48 bytes and keep 2 for the next line.
    int usable = all ? this.base64Text.length() : this.base64Text.length() - this.base64Text.length() % 4;
    if (usable <= 0) {
      return;
    }
    try {
      byte[] bytes = Base64.getDecoder().decode(this.base64Text.substring(0, usable));
      for (byte b : bytes) {
        this.crc = updateCrc(this.crc, b);
      }
      // Replaces the previous batch, which fillDecoded has fully copied out before it calls here.
      this.decoded = bytes;
      this.decodedPosition = 0;
    } catch (IllegalArgumentException e) {
      throw new PgpException(e, 105, "Invalid ASCII armour data.");
    }
    // Characters are removed only after they decode without error.
    this.base64Text.delete(0, usable);
  }

  private void checkCrc()
  {
    if (this.checksum != null) {
      byte[] expected = Base64.getDecoder().decode(this.checksum);
      // The three checksum bytes form a big-endian 24-bit value, which is compared with the CRC of
      // all decoded bytes.
      int value = ((expected[0] & 0xFF) << 16) | ((expected[1] & 0xFF) << 8) | (expected[2] & 0xFF);
      if (value != this.crc) {
        throw new PgpException(105, "ASCII armour checksum mismatch.");
      }
    }
  }

  @Override
  public int readByte()
  {
    byte[] one = new byte[1];
    // Gives 0 to 255, or -1 at the end.
    return read(one, 1) > 0 ? (one[0] & 0xFF) : -1;
  }

  @Override
  public int read(byte[] buffer, int length)
  {
    try {
      // Binary input: raw bytes from the buffered stream; readNBytes waits until length bytes
      // arrive or the input ends.
      if (this.readState == 0) {
        int count = this.input.readNBytes(buffer, 0, length);
        return count > 0 ? count : -1;
      }
      // While the clear text is unread no data is returned; the caller must first drain it with
      // the clear-text read.
      if (this.readState == 1) {
        return -1;
      }
      int count = 0;
      // After the END line, fillDecoded returns false once the last batch is used up, so read then
      // gives -1.
      while (count < length && fillDecoded()) {
        int k = Math.min(length - count, this.decoded.length - this.decodedPosition);
        System.arraycopy(this.decoded, this.decodedPosition, buffer, count, k);
        this.decodedPosition += k;
        count += k;
      }
      return count > 0 ? count : -1;
    } catch (IOException e) {
      throw new PgpException(e, 115, "An I/O exception has occurred: " + PgpException.describe(e));
    } finally {
      // Progress is reported on every path, errors included.
      reportRead();
    }
  }

  /**
   * With clearText, the next bytes of a signed message's text (dash escapes removed, the break before the
   * signature left out), -1 at its end; else the next bytes of the armoured data, -1 at the end.
   **/
  public int read(byte[] buffer, int length, boolean clearTextWanted)
  {
    if (!clearTextWanted) {
      return read(buffer, length);
    }
    ByteBuffer line = new ByteBuffer();
    // Reads lines only until the request can be met or the signature begins.
    while (this.readState == 1 && this.text.length() - this.textPosition < length) {
      byte[] lineBreak = readLine(line);
      if (lineBreak == null) {
        throw new PgpException(105, "Unexpected end of the signed message.");
      }
      // The signature's BEGIN line ends the text; its headers are read, and reading moves on to
      // the base64 data.
      if (line.getString().trim().equals("-----BEGIN PGP SIGNATURE-----")) {
        readHeaders();
        this.readState = 2;
        break;
      }
      byte[] content = line.getBytes();
      // Undoes dash escaping by removing a leading "- "; for example, "- -x" gives back "-x".
      int skip = (content.length >= 2 && content[0] == '-' && content[1] == ' ') ? 2 : 0;
      this.text.appendBytes(this.pendingBreak, this.pendingBreak.length);
      this.text.appendBytes(java.util.Arrays.copyOfRange(content, skip, content.length), content.length - skip);
      this.pendingBreak = lineBreak;
    }
    reportRead();
    int available = this.text.length() - this.textPosition;
    if (available <= 0) {
      return -1;
    }
    int count = Math.min(length, available);
    System.arraycopy(this.text.getBytes(), this.textPosition, buffer, 0, count);
    this.textPosition += count;
    // A fully read buffer is cleared so it does not keep growing.
    if (this.textPosition >= this.text.length()) {
      this.text.clear();
      this.textPosition = 0;
    }
    return count;
  }

  /** Reads a whole armoured text: its type, headers, data and, for type 6, its clear text. */
  public void decode(ByteBuffer armoured, boolean allowEmpty)
  {
    open(new ByteArrayInputStream(armoured.getBytes()), allowEmpty);
    byte[] buffer = new byte[8192];
    int count;
    // Clear text must be read first, because the plain read returns -1 while in state 1.
    if (this.readState == 1) {
      ByteBuffer textBytes = new ByteBuffer();
      while ((count = read(buffer, buffer.length, true)) >= 0) {
        textBytes.appendBytes(buffer, count);
      }
      this.clearText = textBytes.getString();
    }
    this.data.clear();
    // The data is rebuilt from empty; both binary and armoured input end with -1.
    while ((count = read(buffer, buffer.length)) > 0) {
      this.data.appendBytes(buffer, count);
    }
  }
}
