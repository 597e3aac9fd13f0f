package SolbeRix;

/** CMS content of a ContentInfo, kept as a generic element. */
class EncryptedDataContent extends Asn1Object
{
    public EncryptedDataContent(ContentStream input)
    {
    }
}
