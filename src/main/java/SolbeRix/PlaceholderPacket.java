package SolbeRix;

/**
 * Signature subpacket 10: placeholder for backward compatibility. Its body is kept as read.
 */
class PlaceholderPacket extends Packet
{
    public PlaceholderPacket()
    {
        setPacketTag(10);
    }
}
