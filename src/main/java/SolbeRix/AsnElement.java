package SolbeRix;

/** Another name of the ASN.1 element Asn1Object. */
class AsnElement extends Asn1Object
{
}
