/*
 * Sets tag 30 on a values subpacket when it is constructed.
 */
package SolbeRix;

/**
 * Signature subpacket 30: features.
 */
class FeaturesPacket extends ValuesSubpacket
{
    public FeaturesPacket()
    {
        setPacketTag(30);
    }
}
