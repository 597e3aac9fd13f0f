package SolbeRix;

/**
 * Symmetrically encrypted integrity protected data packet (tag 18, version 1).
 */
class IntegrityProtectedPacket extends EncryptedDataPacket
{
    public IntegrityProtectedPacket()
    {
        setPacketTag(18);
        setNewFormat(true);
    }

    @Override
    protected boolean isProtected()
    {
        return true;
    }

    @Override
    public int getPrefixLength()
    {
        return 1;
    }
}
