/*
 * Holds a user id with one primary signature packet (the certificate) plus a list of further
 * signature packets, each paired at the same index with a flag byte and a comment. Most getters
 * read from the certificate when PacketDecoder says it is not at end of data, and otherwise return
 * fixed defaults. setKey compares creation times through isNewer to decide whether an incoming
 * signature replaces the certificate or joins the extra list. sign fills and signs the
 * certificate, and validate verifies it against a public key, recording the outcome in state.
 */
package SolbeRix;

import java.util.Vector;

class PgpUserIdentity extends PgpElement implements Cloneable
{
  private UserId userId;

  /**
   * Starts at 1 and goes back to 1 on setUserId. sign on a fresh certificate and a successful
   * validate set it to 2; validate without a certificate sets 4. setKey stores any value the
   * caller gives.
   */
  private int state;

  private SignaturePacket certificate;

  /**
   * packets, flags and comments are parallel lists: addSubkey appends one item to each, so index i
   * refers to the same signature in all three.
   */
  private Vector packets;

  private ByteArrayBuilder flags;

  private StringList comments;

  /**
   * Scratch space for getAttributeString, cleared on each call.
   */
  private ByteArrayBuilder buffer;

  public PgpUserIdentity()
  {
    this.userId = new UserId();

    this.certificate = new SignaturePacket();

    this.packets = new Vector();
    this.flags = new ByteArrayBuilder();
    this.comments = new StringList();
    this.buffer = new ByteArrayBuilder();

    this.state = 1;
  }

  public void setUserId(UserId userId)
  {
    // Loads the argument's data into the existing UserId object rather than replacing the field.
    // The state reset means validate checks the new id again.
    this.userId.setData(userId.getData(), userId.getDataLength());

    this.state = 1;
  }

  public UserId getUserId()
  {
    return this.userId;
  }

  public String getUserIdString()
  {
    return this.userId.getText();
  }

  public int getKeyId()
  {
    // PacketDecoder.isEndOfData serves throughout as the no-certificate test. Without a
    // certificate this returns 0.
    if (!PacketDecoder.isEndOfData(this.certificate)) {
      return this.certificate.getKeyExpirationTime();
    }
    return 0;
  }

  public void writeKeyUsage(ByteArrayBuilder buffer)
  {
    // With a certificate, its encoding is used. Otherwise fixed default bytes are appended: 8
    // here, 7 and 4 in the next two methods.
    if (!PacketDecoder.isEndOfData(this.certificate))
      this.certificate.encodePreferredSymmetricAlgorithms(buffer);
    else
      buffer.appendBytes(DefaultSubpacketValues.KEY_USAGE, 8);
  }

  public void writeSignatureType(ByteArrayBuilder buffer)
  {
    if (!PacketDecoder.isEndOfData(this.certificate))
      this.certificate.encodePreferredHashAlgorithms(buffer);
    else
      buffer.appendBytes(DefaultSubpacketValues.SIGNATURE_TYPE, 7);
  }

  public void writeHashAlgorithm(ByteArrayBuilder buffer)
  {
    if (!PacketDecoder.isEndOfData(this.certificate))
      this.certificate.encodePreferredCompressionAlgorithms(buffer);
    else
      buffer.appendBytes(DefaultSubpacketValues.HASH_ALGORITHM, 4);
  }

  public int getKeyAlgorithm()
  {
    if (!PacketDecoder.isEndOfData(this.certificate))
      return this.certificate.getKeyFlags();
    else {
      return 0;
    }
  }

  public int getKeyLength() {
    if (!PacketDecoder.isEndOfData(this.certificate))
      return this.certificate.getFeatures();
    else {
      return 0;
    }
  }

  public boolean isRevoked() {
    return (!PacketDecoder.isEndOfData(this.certificate)) && (this.certificate.hasKeyFlags());
  }

  public void setKey(SignaturePacket key, int state)
  {
    // The certificate is replaced when there is none, or when it is not strictly newer than key.
    // With the certificate created at 100, a key at 150 or 100 replaces it. A key at 50 is
    // appended as an extra packet, with state used as its flag.
    if ((PacketDecoder.isEndOfData(this.certificate)) || (!isNewer(key))) {
      this.state = state;
      this.certificate.setData(key.getData(), key.getDataLength());
    }
    else {
      addSubkey(key, state);
    }
  }

  public void addSubkey(SignaturePacket packet, int flag)
  {
    SignaturePacket p = new SignaturePacket();
    p.setData(packet.getData(), packet.getDataLength());
    this.packets.add(p);
    // Only the low byte is kept. getFlag reads it back as a signed byte, so 200 returns -56.
    this.flags.append((byte)(flag & 0xFF));
    this.comments.add("");
  }

  public boolean isSameKey(PgpUserIdentity identity)
  {
    // Despite the name, this is true only when this identity has a certificate and the other has
    // none, or when this certificate was created later.
    return isNewer(identity.certificate);
  }

  public boolean isNewer(SignaturePacket packet)
  {
    if (PacketDecoder.isEndOfData(this.certificate))
      return false;
    if (PacketDecoder.isEndOfData(packet))
      return true;
    return this.certificate.getCreationTime() > packet.getCreationTime();
  }

  public void collectPackets(Vector packets)
  {
    // Output order is the certificate first, when present, then the extra packets in insertion
    // order.
    if (!PacketDecoder.isEndOfData(this.certificate)) {
      packets.add(this.certificate);
    }
    for (int i = 0; i < this.packets.size(); i++)
      packets.add((Packet)this.packets.get(i));
  }

  public void sign(SecretKeyPacket primary, String passphrase, int length)
  {
    if (PacketDecoder.isEndOfData(this.certificate)) {
      // Runs only on first signing, when there is no certificate yet. It builds one from the
      // defaults for signature type 19 and marks the identity state 2.
      this.certificate.setSignatureType(19);

      this.certificate.addDefaultSubpackets(19);

      this.certificate.setKeyFlags(15);
      this.certificate.setHashAlgorithm(DefaultSubpacketValues.SIGNATURE_TYPE[0]);
      this.state = 2;
    }
    // These steps run on every call, including re-signing an existing certificate; length becomes
    // the key expiration time.
    this.certificate.setKeyExpirationTime(length);
    this.certificate.setKeyAlgorithm(primary.getAlgorithm());
    this.certificate.signPacket(primary, passphrase, this.userId);
  }

  public boolean hasPrimary()
  {
    return !PacketDecoder.isEndOfData(this.certificate);
  }

  public long getTimestamp()
  {
    if (!PacketDecoder.isEndOfData(this.certificate)) {
      return this.certificate.getCreationTime();
    }
    // Without a certificate, the current time is returned, so the value differs between calls.
    return PgpUtil.currentTime();
  }

  public int getVersion()
  {
    if (!PacketDecoder.isEndOfData(this.certificate)) {
      return this.certificate.getKeyAlgorithm();
    }
    return 1;
  }

  public int getHashVersion()
  {
    if (!PacketDecoder.isEndOfData(this.certificate)) {
      return this.certificate.getHashAlgorithm();
    }
    return 2;
  }

  public int getAttributeCount()
  {
    return this.packets.size();
  }

  public SignaturePacket getAttribute(int index)
  {
    // Valid indexes run from 0 to getAttributeCount() - 1.
    if ((index < 0) || (index >= this.packets.size())) {
      throw new PgpException(508, "Invalid index, should not happen!");
    }

    return (SignaturePacket)this.packets.get(index);
  }

  public int getFlag(int index) {
    if ((index < 0) || (index >= this.flags.length()))
    {
      throw new PgpException(508, "Invalid index, should not happen!");
    }

    return this.flags.getBytes()[index];
  }

  public void setFlag(int index, int flag) {
    if ((index < 0) || (index >= this.flags.length()))
    {
      throw new PgpException(508, "Invalid index, should not happen!");
    }

    this.flags.setByte(index, (byte)(flag & 0xFF));
  }

  public String getAttributeString(int index) {
    this.buffer.clear();
    // The issuer key id is appended as hex to the shared buffer, so the returned text reflects
    // only this call.
    PgpUtil.appendHex(getAttribute(index).getIssuerKeyId(), 8, this.buffer);

    return this.buffer.asString();
  }

  public String getComment(int index) {
    if ((index < 0) || (index >= this.comments.size()))
    {
      throw new PgpException(508, "Invalid index, should not happen!");
    }

    return this.comments.get(index);
  }

  public void setComment(int index, String comment) {
    if ((index < 0) || (index >= this.comments.size()))
    {
      throw new PgpException(508, "Invalid index, should not happen!");
    }

    this.comments.set(index, comment);
  }

  public long getAttributeTime(int index) {
    return getAttribute(index).getCreationTime();
  }

  public int getAttributeType(int index) {
    return getAttribute(index).getSignatureType();
  }

  public int getAttributeSize(int index) {
    return getAttribute(index).getKeyAlgorithm();
  }

  public int getAttributeFlags(int index) {
    return getAttribute(index).getHashAlgorithm();
  }

  public void validate(PublicKeyPacket key)
  {
    // Once state is 2 or 4, the check is skipped until setUserId or setKey changes the state.
    if ((this.state == 2) || (this.state == 4)) {
      return;
    }

    if (PacketDecoder.isEndOfData(this.certificate))
    {
      this.state = 4;
    }
    else
    {
      // A failed verification throws code 119 and leaves state unchanged.
      if (!this.certificate.verifyPacket(key, this.userId)) {
        throw new PgpException(119, "UserId signature is not valid!");
      }

      this.state = 2;
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    PgpUserIdentity other = new PgpUserIdentity();
    other.setUserId(this.userId);
    // The new object has no certificate yet, so setKey always takes its replacing branch here,
    // copying the certificate data and the state.
    other.setKey(this.certificate, this.state);

    for (int i = 0; i < this.packets.size(); i++) {
      SignaturePacket packet = new SignaturePacket();
      SignaturePacket clonedPacket = (SignaturePacket)this.packets.get(i);

      packet.setData(clonedPacket.getData(), clonedPacket.getDataLength());
      other.packets.add(packet);
    }

    other.flags.setBytes(this.flags.getBytes(), this.flags.length());
    for (int i = 0; i < this.comments.size(); i++) {
      // Comments are copied together with their tags, keeping the lists index-aligned with packets
      // and flags.
      other.comments.addWithTag(this.comments.get(i), this.comments.getTag(i));
    }
    other.buffer.setBytes(this.buffer.getBytes(), this.buffer.length());

    return other;
  }
}
