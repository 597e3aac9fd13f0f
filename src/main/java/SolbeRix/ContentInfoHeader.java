package SolbeRix;

/** The contentType OBJECT IDENTIFIER of a CMS ContentInfo, its dotted text kept as contentType. */
class ContentInfoHeader extends ObjectIdentifier
{
    String contentType;

    @Override
    protected int decodeContent(byte[] buf, int pos)
    {
        int end = super.decodeContent(buf, pos);
        contentType = value;
        return end;
    }

    @Override
    public void writeTo(DerWriter out)
    {
        value = contentType;
        super.writeTo(out);
    }
}
