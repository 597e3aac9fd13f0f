package SolbeRix;

/** The signerInfos SET of a SignedData, kept as read. */
class TrailerElement extends Asn1Object
{
    public TrailerElement()
    {
        tag = 0x31;
    }
}
