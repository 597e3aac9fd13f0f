/*
 * Derives key, IV and MAC-key bytes from a password and salt by the PKCS #12 derivation scheme,
 * using a digest chosen by name (MD5 unless set). Callers set the algorithm, password and salt
 * first. Each public derive method fills a 64-byte block with its own ID byte (1, 2 or 3) and
 * passes it to derive, which hashes that block with the stretched salt and password.
 */
package SolbeRix;

public class Pkcs12KeyGenerator
{
    private String m_asDigest = "MD5";
    private String m_asPassword = "";
    private byte[] m_aSalt = new byte[0];
	
    public void setAlgorithm(String digest)
    {
        m_asDigest = digest;
    }
    
    public void setPassword(String pswd)
    {
        m_asPassword = pswd;
    }
        
    /**
     * Keeps the caller's array rather than a copy; a null or empty salt counts as no salt.
     */
    public void setSalt(byte[] salt)
    {
        m_aSalt = salt;
    }

    public byte[] deriveKey(int iter, int bytes)
        throws Exception
    {
        byte[] ma = new byte[64];
    
        for (int i = 0; i < 64; ++i)
        {
            ma[i] = 0x01;
        }
    
        return derive(iter, ma, bytes);
    }

    public byte[] deriveIv(int iter, int bytes) 
        throws Exception
    {
        byte[] ma = new byte[64];
    
        for (int i = 0; i < 64; ++i)
        {
            ma[i] = 0x02;
        }
    
        return derive(iter, ma, bytes);
    }

    public byte[] deriveMacKey(int iter, int bytes) 
        throws Exception
    {
        byte[] ma = new byte[64];
    
        for (int i = 0; i < 64; ++i)
        {
            ma[i] = 0x03;
        }
    
        return derive(iter, ma, bytes);
    }

    private byte[] derive(int iter, byte[] ma, int bytes)
        throws Exception
    {
        Digest md = Digests.create(m_asDigest);
        // u is the digest output size in bytes, for example 16 for MD5.
        int u = md.getBitLength() / 8;
        byte[] d = null;
        if ( null == m_aSalt || 0 == m_aSalt.length )
        {
            d = ByteConstants.EMPTY;
        }
        else
        {
            // The salt is repeated to fill whole 64-byte blocks: an 8-byte salt gives one block
            // holding it eight times, and a 65-byte salt gives two blocks.
            int salt_count = (int)Math.ceil(m_aSalt.length / (double)64);
            d = new byte[64 * salt_count];
    
            for ( int i = 0; i < d.length; ++i )
            {
                d[i] = m_aSalt[i % m_aSalt.length];
            }
        }
            
        byte[] s = null;
        byte[] epb = encodePassword();
        if ( null == epb || 0 == epb.length )
        {
            s = ByteConstants.EMPTY;
        }
        else
        {
            // Password bytes are stretched the same way; "ab" encodes to 6 bytes, repeated ten
            // times plus four more bytes to make 64.
            int salt_count = (int)Math.ceil(epb.length / (double)64);
            s = new byte[64 * salt_count];
    
            for ( int i = 0; i < s.length; ++i )
            {
                s[i] = epb[i % epb.length];
            }
        }
    
        ByteBuilder eb = new ByteBuilder();
        eb.append(d);
        eb.append(s);
    
        byte[] dp = eb.toByteArray();
                
        // n digest outputs are produced; 24 bytes with a 16-byte digest need two, and the 32 bytes
        // are cut to 24 at the end.
        int n = (int)Math.ceil((double)bytes / u);
    
        byte[] a = ByteConstants.EMPTY;
            
        for ( int i = 0; i < n; ++i )
        {
            md.reset();
            md.process(ma, 0, ma.length, ma, 0);
            md.update(dp, 0, dp.length);
    
            byte[] ai = Digests.finish(md);
            
            // iter counts the first hash, so an iter of 1 or less hashes only once.
            for ( int j = 1; j < iter; ++j )
            {
                md.reset();
                ai = md.digest(ai);
            }
    
            // B is this output repeated to 64 bytes; adding B + 1 to each block changes the input
            // for the next output.
            byte[] b = new byte[64];
    
            for ( int j = 0; j < b.length; ++j )
            {
                b[j] = ai[j % ai.length];
            }
    
            // add b + 1 to every 64-byte block of dp
            for ( int j = 0; j < dp.length / 64; ++j )
            {
                int cv = 1;
    
                // Adds byte by byte from the last byte with carry; the starting 1 supplies the +1,
                // and the carry out of each block is dropped.
                for ( int e = 63; e >= 0; --e )
                {
                    cv = cv + ((dp[j * 64 + e] & 0xFF) + (b[e] & 0xFF));
                    dp[j * 64 + e] = (byte)cv;
                    cv = cv >> 8;
                }
            }
            
            byte[] temp = ByteUtils.copy(a);
            a = new byte[temp.length + ai.length];
            System.arraycopy(temp, 0, a, 0, temp.length);
            System.arraycopy(ai, 0, a, temp.length, ai.length);
        }
    
        ByteBuilder bana = new ByteBuilder();
        bana.append(a);
        byte[] result = bana.range(0, bytes);
    
        return result;
    }
    
    private byte[] encodePassword()
        throws Exception
    {
        if ( 0 == m_asPassword.length() )
        {
            return ByteConstants.EMPTY;
        }
    
        // Two extra zero bytes stay at the end as a terminator, while an empty password gets none.
        byte[] endoded = new byte[(m_asPassword.length() + 1) * 2];
        byte[] temp = m_asPassword.getBytes("UTF-16BE");
        System.arraycopy(temp, 0, endoded, 0, temp.length);
    
        return endoded;
    }
 
}
