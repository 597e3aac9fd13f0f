package SolbeRix;

/**
 * Secret subkey packet (tag 7): a secret key bound to a primary key.
 */
class SecretSubkeyPacket extends SecretKeyPacket
{
    public SecretSubkeyPacket()
    {
        setPacketTag(7);
    }
}
