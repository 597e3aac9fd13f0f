package SolbeRix;

/**
 * Removes a gzip member header (RFC 1952): ten fixed bytes, then the optional extra field,
 * file name, comment and header CRC that the flags announce.
 **/
class GzipHeaderFilter extends HeaderFilter
{
    public GzipHeaderFilter()
    {
        super(false);
    }

    @Override
    protected int headerLength(byte[] header, int n)
    {
        if ((n > 0 && (header[0] & 0xFF) != 0x1F) || (n > 1 && (header[1] & 0xFF) != 0x8B))
        {
            throw new CodecException("Not in gzip format.");
        }
        if (n > 2 && header[2] != 8)
        {
            throw new CodecException("Unsupported gzip compression method " + header[2] + ".");
        }
        if (n < 10)
        {
            return -1;
        }
        int flags = header[3];
        int pos = 10;
        if ((flags & 4) != 0)
        {
            // FEXTRA: two-byte little-endian length, then the field
            pos = n < pos + 2 ? n + 1 : pos + 2 + ((header[pos] & 0xFF) | (header[pos + 1] & 0xFF) << 8);
        }
        if ((flags & 8) != 0)
        {
            pos = afterZero(header, n, pos);
        }
        if ((flags & 16) != 0)
        {
            pos = afterZero(header, n, pos);
        }
        if ((flags & 2) != 0)
        {
            pos += 2;
        }
        return pos <= n ? pos : -1;
    }

    // The position after the zero byte that ends a name or comment, or past n when not seen yet.
    private static int afterZero(byte[] header, int n, int pos)
    {
        while (pos < n && header[pos] != 0)
        {
            pos++;
        }
        return pos + 1;
    }
}
