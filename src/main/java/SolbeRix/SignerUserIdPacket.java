package SolbeRix;

/**
 * Signature subpacket 28: signer's user ID. Its body is kept as read.
 */
class SignerUserIdPacket extends Packet
{
    public SignerUserIdPacket()
    {
        setPacketTag(28);
    }
}
