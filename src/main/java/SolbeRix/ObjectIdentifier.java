/*
 * Decodes content bytes to dotted text through OidCodec, and writes the whole encoded element from
 * that text.
 */
package SolbeRix;

/** OBJECT IDENTIFIER element; value holds the dotted text. */
class ObjectIdentifier extends Asn1Object
{
    String value;

    public ObjectIdentifier()
    {
        tag = 6;
    }

    @Override
    protected int decodeContent(byte[] buf, int pos)
    {
        int end = super.decodeContent(buf, pos);
        if (content != null)
        {
            value = OidCodec.decode(content);
        }
        return end;
    }

    @Override
    public void writeTo(DerWriter out)
    {
        // OidCodec.encode returns the tag and length as well as the content, so its bytes are
        // written as they are.
        out.write(OidCodec.encode(value));
    }
}
