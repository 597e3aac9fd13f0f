package SolbeRix;

/**
 * Signature subpacket 11: preferred symmetric algorithms.
 */
class PreferredSymmetricAlgorithms extends ValuesSubpacket
{
    public PreferredSymmetricAlgorithms()
    {
        setPacketTag(11);
    }
}
