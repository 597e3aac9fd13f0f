package SolbeRix;

/**
 * User attribute packet (tag 17). Its body is kept as read.
 */
class UserAttributePacket extends Packet
{
    public UserAttributePacket()
    {
        setPacketTag(17);
        setNewFormat(true);
    }
}
