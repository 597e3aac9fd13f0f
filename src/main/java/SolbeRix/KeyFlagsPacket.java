package SolbeRix;

/**
 * Signature subpacket 27: key flags.
 */
class KeyFlagsPacket extends ValuesSubpacket
{
    public KeyFlagsPacket()
    {
        setPacketTag(27);
    }
}
