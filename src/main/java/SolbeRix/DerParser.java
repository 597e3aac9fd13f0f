package SolbeRix;

import java.util.ArrayDeque;

/** DerWriter with nested sequences and a few element writers. */
class DerParser extends DerWriter2
{
    private final ArrayDeque<byte[]> open = new ArrayDeque<>();

    /** Starts a SEQUENCE; what is written until endSequence goes inside it. */
    public void beginSequence()
    {
        open.push(toByteArray());
        buffer.reset();
    }

    public void endSequence()
    {
        wrap(0x30);
        byte[] inner = toByteArray();
        buffer.reset();
        write(open.pop());
        write(inner);
    }

    /** An element with no content: tag 00. */
    public void writeEmpty(int tag)
    {
        write(new byte[] {(byte) tag, 0});
    }

    /** An OBJECT IDENTIFIER from dotted text. */
    public void writeString(String oid)
    {
        write(OidCodec.encode(oid));
    }
}
