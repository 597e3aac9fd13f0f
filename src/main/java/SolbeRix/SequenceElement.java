/*
 * ASN.1 SEQUENCE (tag 0x30) of two values. Encoding writes both into a fresh writer, wraps them
 * under the tag and appends the result. Decoding reads first and then second, stops at the first
 * that fails, and otherwise passes the position to decodeTail.
 */
package SolbeRix;

class SequenceElement extends AsnElement
{

    AsnValue first;
    
    AsnValue second;

    public SequenceElement()
    {
        first = new AsnValue();
        second = new AsnValue();
        tag = 0x30;
    }

    @Override
    public void encode(DerWriter2 cout)
        throws EncodingException
    {
        DerWriter2 curr = new DerWriter2();
        first.encode(curr);
        second.encode(curr);
        curr.wrap(tag);
        cout.write(curr.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] buf, int offset)
    {
        int dp = first.decode(buf, offset);
        if ( !first.decoded )
        {
            return dp;
        }
    
        dp = second.decode(buf, dp);
        if ( !second.decoded )
        {
            return dp;
        }
    
        return decodeTail(buf, dp);
    }
    
}
