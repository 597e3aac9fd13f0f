package SolbeRix;

/** The optional [1] CRLs of a SignedData, kept as read. */
class OptionalElementA1 extends Asn1Object
{
    public OptionalElementA1()
    {
        tag = 0xA1;
    }
}
