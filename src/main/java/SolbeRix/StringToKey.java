/*
 * Reads and writes a string-to-key specifier in packet order and turns a passphrase into key bytes
 * by hashing salt plus passphrase, repeated to a byte count for type 3. Several digests are
 * chained until enough key bytes exist.
 */
package SolbeRix;

import java.nio.charset.StandardCharsets;

/**
 * An OpenPGP string-to-key specifier (types 0 simple, 1 salted, 3 iterated and salted) and the
 * key it derives from a passphrase.
 */
class StringToKey
{
    int type = 3;
    int hashAlgorithm = 2;
    byte[] salt = new byte[8];
    /**
     * Coded byte count; the default 255 decodes at deriveKey to (16 + 15) << (15 + 6) = 65011712
     * bytes.
     */
    int countByte = 255;

    /** Reads the specifier at the packet's read position. */
    void read(Packet packet)
    {
        type = packet.readInt(1);
        hashAlgorithm = packet.readInt(1);
        // Only types 1 and 3 carry the 8-byte salt, and any type other than 0, 1 or 3 throws.
        if (type == 1 || type == 3)
        {
            ByteBuffer b = new ByteBuffer();
            packet.readBytes(b, 8);
            salt = b.getBytes();
        }
        else if (type != 0)
        {
            throw new PgpException(105, "Unsupported string-to-key type " + type + ".");
        }
        if (type == 3)
        {
            countByte = packet.readInt(1);
        }
    }

    void write(ByteBuffer out)
    {
        Packet.writeInt(out, type, 1);
        Packet.writeInt(out, hashAlgorithm, 1);
        if (type == 1 || type == 3)
        {
            out.append(salt, 8);
        }
        if (type == 3)
        {
            Packet.writeInt(out, countByte, 1);
        }
    }

    byte[] deriveKey(String passphrase, int keyLength)
    {
        byte[] pass = (passphrase == null ? "" : passphrase).getBytes(StandardCharsets.UTF_8);
        // The input is the salt followed by the UTF-8 passphrase; type 0 has no salt, and a null
        // passphrase counts as empty.
        byte[] input = new byte[(type == 0 ? 0 : 8) + pass.length];
        if (type != 0)
        {
            System.arraycopy(salt, 0, input, 0, 8);
        }
        System.arraycopy(pass, 0, input, input.length - pass.length, pass.length);
        long count = input.length;
        if (type == 3)
        {
            // The max ensures that at least one whole salt-plus-passphrase is hashed, even for a
            // small count.
            count = Math.max(input.length, (16L + (countByte & 15)) << ((countByte >> 4) + 6));
        }
        // a run of repeated input, so that large counts take few digest calls
        byte[] run = new byte[input.length == 0 ? 0 : Math.max(1, 65536 / input.length) * input.length];
        for (int i = 0; i < run.length; i += input.length)
        {
            System.arraycopy(input, 0, run, i, input.length);
        }
        ByteBuffer key = new ByteBuffer();
        // Each pass hashes one more leading zero byte than the last, so the digests differ; the
        // result is cut to keyLength.
        for (int preload = 0; key.length() < keyLength; preload++)
        {
            Digest digest = PgpUtil.createDigest(hashAlgorithm);
            PgpUtil.update(digest, new byte[preload], preload);
            long left = count;
            while (left > 0)
            {
                int n = (int)Math.min(left, run.length);
                PgpUtil.update(digest, run, n);
                left -= n;
            }
            PgpUtil.finish(digest, key);
        }
        return java.util.Arrays.copyOf(key.getBytes(), keyLength);
    }
}
