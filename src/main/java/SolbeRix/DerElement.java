package SolbeRix;

/** Another name of the ASN.1 element Asn1Object. */
class DerElement extends Asn1Object
{
}
