package SolbeRix;

/**
 * Removes a zlib header (RFC 1950): CMF and FLG, and the dictionary id when FDICT is set.
 **/
class DeflateHeaderFilter extends HeaderFilter
{
    public DeflateHeaderFilter()
    {
        super(false);
    }

    @Override
    protected int headerLength(byte[] header, int n)
    {
        if (n < 2)
        {
            return -1;
        }
        int cmf = header[0] & 0xFF;
        int flg = header[1] & 0xFF;
        if ((cmf & 0x0F) != 8 || (cmf << 8 | flg) % 31 != 0)
        {
            throw new CodecException("Not in zlib format.");
        }
        int length = (flg & 0x20) != 0 ? 6 : 2;
        return n >= length ? length : -1;
    }
}
