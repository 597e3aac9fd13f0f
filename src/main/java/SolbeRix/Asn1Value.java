package SolbeRix;

/** An element with a primitive value, written as tag, length and value. */
class Asn1Value extends Asn1Object
{
    byte[] value = new byte[0];

    @Override
    public void writeTo(DerWriter out)
    {
        out.writeTagged(value, tag);
    }
}
