package SolbeRix;

import java.util.Locale;

/** Digests by name, and finishing a digest. */
final class Digests
{
    private Digests()
    {
    }

    /** "MD5", "SHA1" or "SHA-1", "SHA256" or "SHA-256", and other JDK names. */
    static Digest create(String name) throws HashException
    {
        String n = name.toUpperCase(Locale.ROOT).replace("-", "");
        if (n.equals("SHA1") || n.equals("SHA"))
        {
            return new Sha1Digest();
        }
        if (n.startsWith("SHA") && !(n.startsWith("SHA3") && n.length() > 6))
        {
            return new JdkDigest("SHA-" + n.substring(3));
        }
        if (n.startsWith("SHA3"))
        {
            return new JdkDigest("SHA3-" + n.substring(4));
        }
        return new JdkDigest(n);
    }

    /** Finishes md and returns its hash. */
    static byte[] finish(Digest md)
    {
        md.doFinal(ByteConstants.EMPTY, 0, 0);
        return md.getHash();
    }
}
