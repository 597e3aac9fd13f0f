package SolbeRix;

/**
 * Signature subpacket 20: notation data. Its body is kept as read.
 */
class NotationDataPacket extends Packet
{
    public NotationDataPacket()
    {
        setPacketTag(20);
    }
}
