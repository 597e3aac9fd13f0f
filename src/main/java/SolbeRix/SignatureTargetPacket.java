package SolbeRix;

/**
 * Signature subpacket 31: signature target. Its body is kept as read.
 */
class SignatureTargetPacket extends Packet
{
    public SignatureTargetPacket()
    {
        setPacketTag(31);
    }
}
