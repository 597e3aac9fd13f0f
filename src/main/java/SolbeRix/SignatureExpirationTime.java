package SolbeRix;

/**
 * Signature subpacket 3: signature expiration time. Its body is kept as read.
 */
class SignatureExpirationTime extends Packet
{
    public SignatureExpirationTime()
    {
        setPacketTag(3);
    }
}
