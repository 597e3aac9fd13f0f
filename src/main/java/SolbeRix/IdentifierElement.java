package SolbeRix;

/** The digestAlgorithms SET of a SignedData, kept as read. */
class IdentifierElement extends Asn1Object
{
    public IdentifierElement()
    {
        tag = 0x31;
    }
}
