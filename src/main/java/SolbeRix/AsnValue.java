package SolbeRix;

/** Any single element, such as an INTEGER; written back with the tag it was read with. */
class AsnValue extends Asn1Object
{
}
