package SolbeRix;

/** The contentType OBJECT IDENTIFIER of a CMS ContentInfo. */
class ContentInfoHeader extends Asn1Object
{
    String contentType;

    public ContentInfoHeader()
    {
        tag = 6;
    }

    @Override
    protected int decodeContent(byte[] buf, int pos)
    {
        int end = super.decodeContent(buf, pos);
        if (content != null)
        {
            contentType = OidCodec.decode(content);
        }
        return end;
    }

    @Override
    public void writeTo(DerWriter out)
    {
        out.write(OidCodec.encode(contentType));
    }
}
