/*
 * Reads and writes a DER INTEGER (tag 2) through an int field.
 */
package SolbeRix;

import java.math.BigInteger;

/** An INTEGER held as an int. */
class VersionElement extends Asn1Object
{
    int value;

    public VersionElement()
    {
        tag = 2;
    }

    @Override
    protected int decodeContent(byte[] buf, int pos)
    {
        int end = super.decodeContent(buf, pos);
        if (content != null)
        {
            // The content is big-endian two's complement, and intValue keeps only the low 32 bits.
            value = new BigInteger(content).intValue();
        }
        return end;
    }

    @Override
    public void writeTo(DerWriter out)
    {
        // toByteArray gives the shortest two's complement form, so 128 is written as 00 80 and 0
        // as a single 00.
        out.writeTagged(BigInteger.valueOf(value).toByteArray(), tag);
    }
}
