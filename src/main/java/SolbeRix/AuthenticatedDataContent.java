package SolbeRix;

/** CMS content of a ContentInfo, kept as a generic element. */
class AuthenticatedDataContent extends Asn1Object
{
}
