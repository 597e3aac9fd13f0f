package SolbeRix;

/**
 * Signature subpacket 22: preferred compression algorithms.
 */
class PreferredCompressionAlgorithms extends ValuesSubpacket
{
    public PreferredCompressionAlgorithms()
    {
        setPacketTag(22);
    }
}
