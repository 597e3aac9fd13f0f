/*
 * Encodes an identifier string and a byte payload as nested DER sequences: an outer sequence
 * holding an inner sequence with the identifier, then the payload written with tag 3.
 */
package SolbeRix;

class IdentifierPacket extends DerElement
{
  String identifier;
  byte[] data;

  public IdentifierPacket()
  {
    this.tag = 48;
  }

  @Override
  public void writeBody(DerParser p) throws PgpException {
    DerParser sub = new DerParser();
    sub.beginSequence();
    sub.beginSequence();
    sub.writeString(this.identifier);
    sub.endSequence();
    sub.writeTagged(this.data, 3);
    sub.endSequence();
    p.writeRaw(sub.toByteArray());
  }
}
