package SolbeRix;

/** CMS content of a ContentInfo, kept as a generic element. */
class DataContentInfo extends Asn1Object
{
    public DataContentInfo(ContentStream input)
    {
    }
}
