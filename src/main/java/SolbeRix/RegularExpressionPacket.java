package SolbeRix;

/**
 * Signature subpacket 6: regular expression. Its body is kept as read.
 */
class RegularExpressionPacket extends Packet
{
    public RegularExpressionPacket()
    {
        setPacketTag(6);
    }
}
