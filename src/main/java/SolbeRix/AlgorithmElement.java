package SolbeRix;

/**
 * The encapContentInfo of a SignedData: SEQUENCE { eContentType, [0] EXPLICIT eContent OPTIONAL },
 * kept as read. With a source, the eContent octets also go to it.
 */
class AlgorithmElement extends Asn1Object
{
    private AlgorithmSource source;

    public AlgorithmElement()
    {
        tag = 0x30;
    }

    public AlgorithmElement(AlgorithmSource source)
    {
        this();
        this.source = source;
    }

    @Override
    protected int decodeContent(byte[] buf, int pos)
    {
        int end = super.decodeContent(buf, pos);
        if (source != null && content != null)
        {
            DerReader reader = new DerReader(content);
            reader.skip();
            if (!reader.atEnd())
            {
                new LineDecoder(source).decode(reader.readContent(), 0);
            }
        }
        return end;
    }
}
