package SolbeRix;

/**
 * Symmetrically encrypted data packet (tag 9), without integrity protection.
 */
class SymmetricallyEncryptedPacket extends EncryptedDataPacket
{
    public SymmetricallyEncryptedPacket()
    {
        setPacketTag(9);
    }

    @Override
    protected boolean isProtected()
    {
        return false;
    }

    @Override
    public int getPrefixLength()
    {
        return 0;
    }
}
