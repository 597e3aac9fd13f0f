package SolbeRix;

/**
 * Public subkey packet (tag 14): a public key bound to a primary key.
 */
class PublicSubkeyPacket extends PublicKeyPacket
{
    public PublicSubkeyPacket()
    {
        setPacketTag(14);
    }
}
