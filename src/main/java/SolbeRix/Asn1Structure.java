package SolbeRix;

/** Another name of the ASN.1 element Asn1Object. */
class Asn1Structure extends Asn1Object
{
}
