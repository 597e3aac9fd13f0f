package SolbeRix;

/**
 * Trust packet (tag 12). Its body is kept as read.
 */
class TrustPacket extends Packet
{
    public TrustPacket()
    {
        setPacketTag(12);
    }
}
