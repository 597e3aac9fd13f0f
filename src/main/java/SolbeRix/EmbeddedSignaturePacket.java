package SolbeRix;

/**
 * Signature subpacket 32: embedded signature. Its body is kept as read.
 */
class EmbeddedSignaturePacket extends Packet
{
    public EmbeddedSignaturePacket()
    {
        setPacketTag(32);
    }
}
