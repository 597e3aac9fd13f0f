package SolbeRix;

/**
 * Signature subpacket 4: exportable certification. Its body is kept as read.
 */
class ExportablePacket extends Packet
{
    public ExportablePacket()
    {
        setPacketTag(4);
    }
}
