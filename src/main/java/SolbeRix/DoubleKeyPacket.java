/*
 * Encodes and parses a DER sequence made of two consecutive values, first then second.
 */
package SolbeRix;

class DoubleKeyPacket extends AsnElement
{
  AsnValue first = new AsnValue();
  AsnValue second = new AsnValue();

  public DoubleKeyPacket()
  {
    // 48 is 0x30, the DER tag for a constructed SEQUENCE.
    this.tag = 48;
  }

  @Override
  public void writeBody(DerWriter p) throws ParseException {
    DerWriter sub = new DerWriter();
    this.first.writeBody(sub);
    this.second.writeBody(sub);
    // Both bodies are written into a separate writer first, so the wrapper's length covers exactly
    // the two values.
    sub.wrap(this.tag);
    p.writeRaw(sub.toByteArray());
  }

  @Override
  protected int parseBody(byte[] data, int offset) {
    offset = this.first.parse(data, offset);
    // An incomplete first value stops parsing at the offset reached, before the second value or
    // finishParse runs.
    if (!this.first.complete) {
      return offset;
    }
    offset = this.second.parse(data, offset);
    if (!this.second.complete)
      return offset;
    return finishParse(data, offset);
  }
}
