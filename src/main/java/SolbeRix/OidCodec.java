package SolbeRix;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/** OBJECT IDENTIFIER contents to and from dotted text, by the JDK's org.ietf.jgss.Oid. */
final class OidCodec
{
    private OidCodec()
    {
    }

    /** The whole element 06 len ... for dotted text. */
    static byte[] encode(String dotted)
    {
        try
        {
            return new Oid(dotted).getDER();
        }
        catch (GSSException e)
        {
            throw new EncodingException(0, "Bad object identifier " + dotted, e);
        }
    }

    /** Dotted text of the content bytes of an OBJECT IDENTIFIER. */
    static String decode(byte[] content)
    {
        DerWriter w = new DerWriter();
        w.writeTagged(content, 6);
        try
        {
            return new Oid(w.toByteArray()).toString();
        }
        catch (GSSException e)
        {
            throw new EncodingException(0, "Bad object identifier", e);
        }
    }
}
