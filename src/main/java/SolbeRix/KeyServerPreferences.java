package SolbeRix;

/**
 * Signature subpacket 23: key server preferences.
 */
class KeyServerPreferences extends ValuesSubpacket
{
    public KeyServerPreferences()
    {
        setPacketTag(23);
    }
}
