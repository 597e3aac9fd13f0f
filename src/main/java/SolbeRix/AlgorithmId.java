package SolbeRix;

/**
 * AlgorithmIdentifier: SEQUENCE { OID, parameters OPTIONAL }. The parameters read are written
 * back; a new one is id-pSpecified with an empty OCTET STRING, the OAEP pSource default.
 */
class AlgorithmId extends Asn1Object
{
    ObjectIdentifier oid = new ObjectIdentifier();
    /** The whole parameters element, or null when absent. */
    byte[] parameters = {4, 0};

    public AlgorithmId()
    {
        tag = 0x30;
        oid.value = "1.2.840.113549.1.1.9";
    }

    @Override
    protected int decodeContent(byte[] buf, int pos)
    {
        int end = super.decodeContent(buf, pos);
        if (content != null)
        {
            int p = oid.decode(content, 0);
            parameters = p < content.length ? ByteUtils.copyOfRange(content, p, content.length - p) : null;
        }
        return end;
    }

    @Override
    public void encode(DerWriter2 out)
    {
        DerWriter2 w = new DerWriter2();
        oid.writeTo(w);
        if (parameters != null)
        {
            w.write(parameters);
        }
        w.wrap(tag);
        out.write(w.toByteArray());
    }
}
