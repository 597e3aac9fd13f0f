package SolbeRix;

/** CMS content of a ContentInfo, kept as a generic element. */
class DigestedDataContent extends Asn1Object
{
}
