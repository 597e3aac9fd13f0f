package SolbeRix;

/**
 * Signature subpacket 25: primary user ID. Its body is kept as read.
 */
class PrimaryUserIdPacket extends Packet
{
    public PrimaryUserIdPacket()
    {
        setPacketTag(25);
    }
}
