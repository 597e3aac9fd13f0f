package SolbeRix;

/** Another name of the ASN.1 element Asn1Object. */
class AsnPrimitive extends Asn1Object
{
}
