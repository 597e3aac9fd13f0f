/*
 * ASN.1 NULL element with tag 0x05: encoding writes an empty element, and decoding accepts only
 * zero content length, otherwise throwing error 446.
 */
package SolbeRix;

class AsnNull extends AsnPrimitive
{
    public AsnNull()
    {
        tag = 0x05;
    }
    
    @Override
    public void encode(DerParser parser) 
        throws PgpException
    {
        parser.writeEmpty(tag);
    }
    
    @Override
    protected int decodeContent(byte[] buf, int offset)
    {
        if ( contentLength != 0 )
        {
            throw new PgpException(446, "Error decoding: malformed NULL.");
        }
    
        return offset;
    }

}
