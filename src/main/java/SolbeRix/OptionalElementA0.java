package SolbeRix;

/** The optional [0] certificates of a SignedData, kept as read. */
class OptionalElementA0 extends Asn1Object
{
    public OptionalElementA0()
    {
        tag = 0xA0;
    }
}
