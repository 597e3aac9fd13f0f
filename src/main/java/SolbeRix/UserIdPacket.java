package SolbeRix;

import java.nio.charset.StandardCharsets;

/**
 * User ID packet (tag 13): a UTF-8 text such as "Name <address>".
 */
class UserIdPacket extends Packet
{
    public UserIdPacket()
    {
        setPacketTag(13);
    }

    public String getText()
    {
        return new String(getBody(), StandardCharsets.UTF_8);
    }
}
