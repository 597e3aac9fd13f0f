package SolbeRix;

/**
 * Signature subpacket 26: policy URI. Its body is kept as read.
 */
class PolicyUriPacket extends Packet
{
    public PolicyUriPacket()
    {
        setPacketTag(26);
    }
}
