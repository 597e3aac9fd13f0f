package SolbeRix;

/**
 * Modification detection code packet (tag 19). Its body is kept as read.
 */
class ModificationDetectionCodePacket extends Packet
{
    public ModificationDetectionCodePacket()
    {
        setPacketTag(19);
        setNewFormat(true);
    }
}
