package SolbeRix;

/**
 * Signature subpacket 24: preferred key server. Its body is kept as read.
 */
class KeyServerUriPacket extends Packet
{
    public KeyServerUriPacket()
    {
        setPacketTag(24);
    }
}
