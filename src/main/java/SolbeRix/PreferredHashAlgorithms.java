package SolbeRix;

/**
 * Signature subpacket 21: preferred hash algorithms.
 */
class PreferredHashAlgorithms extends ValuesSubpacket
{
    public PreferredHashAlgorithms()
    {
        setPacketTag(21);
    }
}
