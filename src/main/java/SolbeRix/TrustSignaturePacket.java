package SolbeRix;

/**
 * Signature subpacket 5: trust signature. Its body is kept as read.
 */
class TrustSignaturePacket extends Packet
{
    public TrustSignaturePacket()
    {
        setPacketTag(5);
    }
}
