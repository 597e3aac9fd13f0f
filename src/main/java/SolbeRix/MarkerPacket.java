package SolbeRix;

/**
 * Marker packet (tag 10). Its body is kept as read.
 */
class MarkerPacket extends Packet
{
    public MarkerPacket()
    {
        setPacketTag(10);
    }
}
