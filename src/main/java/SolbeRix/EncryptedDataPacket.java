/*
 * Encrypts and decrypts an OpenPGP encrypted-data body, either in memory or streamed. Decoding
 * keeps the ciphertext in payload. decrypt serves that payload back as the source and reuses the
 * streaming path: initDecryption, then read until it returns -1. Streamed writing goes through
 * writeBytes and then finish, while encrypt builds payload from begin, encryptChunk and end. Both
 * directions share cfb and mdc, and each init sets cfb anew. For tag 18, verifyIntegrity runs
 * after the reads.
 */
package SolbeRix;

import java.util.Arrays;

/**
 * Base of the symmetrically encrypted packets: OpenPGP CFB over a random prefix whose last two
 * bytes repeat (the quick check). The old packet (tag 9) resynchronises after the prefix; the
 * integrity-protected one (tag 18) starts with a version octet and ends with an MDC packet
 * (D3 14 + SHA-1 of prefix, data and D3 14), which reading holds back and verifyIntegrity checks.
 */
abstract class EncryptedDataPacket extends EncryptedDataWriter
{
    /**
     * D3 14 plus a 20-byte SHA-1 hash.
     */
    private static final int MDC_LENGTH = 22;

    private ByteBuffer payload = new ByteBuffer();
    private CfbCipher cfb;
    private Digest mdc;
    /**
     * Decrypted bytes that read has not yet returned; for tag 18 the last 22 of them are the MDC
     * trailer.
     */
    private ByteBuffer held = new ByteBuffer();
    private boolean ended;
    private boolean started;
    private byte[] prefix;

    /** Whether this is the integrity-protected packet. */
    protected abstract boolean isProtected();

    @Override
    protected void decodeBody()
    {
        if (isProtected())
        {
            readInt(1);
        }
        payload.clear();
        readBytes(payload, getBody().length - readPosition);
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        if (isProtected())
        {
            writeInt(out, 1, 1);
        }
        out.append(payload.getData(), payload.length());
    }

    // ---- decrypting -------------------------------------------------------------------

    /** Starts decrypting the body that follows in the source with the session key. */
    public void initDecryption(byte[] key, int n, byte cipher)
    {
        ensureDecoded();
        cfb = new CfbCipher(cipher, key, n, false);
        int bs = cfb.getBlockSize();
        // The prefix plus its two repeated bytes, for example 18 bytes for a 16-byte block.
        byte[] raw = new byte[bs + 2];
        int got = 0;
        // readBody may return fewer bytes than asked; if the body ends before the prefix is
        // complete, this fails as code 105.
        while (got < raw.length)
        {
            byte[] part = new byte[raw.length - got];
            int k = readBody(part, 0, part.length);
            if (k <= 0)
            {
                throw new PgpException(105, PgpUtil.errorMessage(105));
            }
            System.arraycopy(part, 0, raw, got, k);
            got += k;
        }
        byte[] plain = cfb.process(raw, raw.length);
        // For bs = 16, bytes 14 and 15 must equal bytes 16 and 17; a mismatch rejects the key
        // before any data is returned.
        if (plain[bs - 2] != plain[bs] || plain[bs - 1] != plain[bs + 1])
        {
            throw new PgpException(130, "The session key is not valid for this message.");
        }
        if (isProtected())
        {
            mdc = PgpUtil.createDigest(2);
            // The MDC covers the plaintext prefix, then each byte that read releases.
            PgpUtil.update(mdc, plain, plain.length);
        }
        else
        {
            // Only the old packet resyncs CFB after the prefix, as begin does when writing.
            cfb.resync();
        }
        held.clear();
        ended = false;
    }

    public int read(byte[] buf, int n)
    {
        int hold = isProtected() ? MDC_LENGTH : 0;
        byte[] raw = new byte[65536];
        // Decrypts 64 KiB chunks until held covers n bytes plus the held-back trailer, or until
        // the body ends.
        while (!ended && held.length() < n + hold)
        {
            int k = readBody(raw, 0, raw.length);
            if (k <= 0)
            {
                ended = true;
                break;
            }
            held.append(cfb.process(raw, k), k);
        }
        // Never releases the last hold bytes: with 30 bytes held, hold 22 and n 100, only 8 are
        // returned.
        int release = Math.min(n, held.length() - hold);
        if (release <= 0)
        {
            // Returns -1 once only the trailer, or nothing, is left.
            return -1;
        }
        byte[] all = held.getBytes();
        System.arraycopy(all, 0, buf, 0, release);
        if (mdc != null)
        {
            PgpUtil.update(mdc, buf, release);
        }
        held.set(Arrays.copyOfRange(all, release, all.length), all.length - release);
        return release;
    }

    /** Checks the modification detection code at the end of a tag-18 packet. */
    public void verifyIntegrity()
    {
        byte[] rest = new byte[65536];
        // Drains and discards any unread plain text, so held ends up holding just the trailer.
        while (read(rest, rest.length) > 0)
        {
        }
        byte[] tail = held.getBytes();
        // A missing digest, a wrong length or a wrong D3 14 header all fail as code 121.
        if (mdc == null || tail.length != MDC_LENGTH || (tail[0] & 0xFF) != 0xD3 || tail[1] != 0x14)
        {
            throw new PgpException(121, "Modification detected: the message's integrity check failed.");
        }
        // The hash covers the trailer's own D3 14 before it is finished.
        PgpUtil.update(mdc, tail, 2);
        ByteBuffer hash = new ByteBuffer();
        PgpUtil.finish(mdc, hash);
        if (!Arrays.equals(hash.getBytes(), Arrays.copyOfRange(tail, 2, MDC_LENGTH)))
        {
            throw new PgpException(121, "Modification detected: the message's integrity check failed.");
        }
    }

    /** Decrypts the body held in memory and appends the plain text to out. */
    public void decrypt(byte[] key, int n, byte cipher, ByteBuffer out)
    {
        ensureDecoded();
        final byte[] data = payload.getBytes();
        // Serves payload as the source, so initDecryption and read run unchanged over memory.
        setSource(new PacketSource()
        {
            private int pos;

            public int readByte()
            {
                return pos < data.length ? data[pos++] & 0xFF : -1;
            }

            public int read(byte[] buf, int count)
            {
                int k = Math.min(count, data.length - pos);
                if (k <= 0)
                {
                    return -1;
                }
                System.arraycopy(data, pos, buf, 0, k);
                pos += k;
                return k;
            }
        });
        setPartial(false);
        setBodyLength(data.length);
        initDecryption(key, n, cipher);
        byte[] buf = new byte[65536];
        int k;
        while ((k = read(buf, buf.length)) > 0)
        {
            out.append(buf, k);
        }
    }

    // ---- encrypting -------------------------------------------------------------------

    /** Sets the session key for writing; the header and prefix go out with the first bytes. */
    public void initEncryption(byte[] key, int n, byte cipher)
    {
        cfb = new CfbCipher(cipher, key, n, true);
        started = false;
        // A fresh MDC digest for tag 18, null otherwise; begin and end test for that null.
        mdc = isProtected() ? PgpUtil.createDigest(2) : null;
    }

    private byte[] begin()
    {
        int bs = cfb.getBlockSize();
        ByteBuffer random = new ByteBuffer();
        PgpUtil.randomBytes(random, bs);
        // Takes bs random bytes and extends them with copies of the last two: with bs = 8, bytes 8
        // and 9 repeat bytes 6 and 7.
        prefix = Arrays.copyOf(random.getBytes(), bs + 2);
        prefix[bs] = prefix[bs - 2];
        prefix[bs + 1] = prefix[bs - 1];
        if (mdc != null)
        {
            PgpUtil.update(mdc, prefix, prefix.length);
        }
        byte[] out = cfb.process(prefix, prefix.length);
        if (mdc == null)
        {
            cfb.resync();
        }
        return out;
    }

    private byte[] encryptChunk(byte[] data, int n)
    {
        if (mdc != null)
        {
            // The MDC is taken over the plaintext, before encryption.
            PgpUtil.update(mdc, data, n);
        }
        return cfb.process(data, n);
    }

    private byte[] end()
    {
        if (mdc == null)
        {
            return new byte[0];
        }
        byte[] trailer = new byte[MDC_LENGTH];
        trailer[0] = (byte)0xD3;
        trailer[1] = 0x14;
        PgpUtil.update(mdc, trailer, 2);
        ByteBuffer hash = new ByteBuffer();
        PgpUtil.finish(mdc, hash);
        // The 20 hash bytes fill trailer bytes 2 to 21, and the trailer is encrypted on the same
        // CFB stream.
        System.arraycopy(hash.getBytes(), 0, trailer, 2, 20);
        return cfb.process(trailer, MDC_LENGTH);
    }

    /** Encrypts data in memory as this packet's body. */
    public void encrypt(byte[] key, int n, byte cipher, byte[] data, int length)
    {
        initEncryption(key, n, cipher);
        payload.clear();
        // Writes prefix, data and trailer in stream order; payload holds no version octet, which
        // encodeBody adds.
        payload.appendAll(begin());
        payload.appendAll(encryptChunk(data, length));
        payload.appendAll(end());
        setModified();
    }

    private void start()
    {
        // Runs once per message, so a body with no writeBytes still gets its prefix and trailer
        // through finish.
        if (!started)
        {
            started = true;
            if (isProtected())
            {
                emit(new byte[] { 1 }, 1);
            }
            byte[] b = begin();
            emit(b, b.length);
        }
    }

    public void writeBytes(byte[] data, int n)
    {
        start();
        emit(encryptChunk(data, n), n);
    }

    public void finish(boolean propagate)
    {
        start();
        byte[] e = end();
        emit(e, e.length);
        // Lets the writer start a new message; cfb and mdc are not renewed here, and
        // initEncryption is what renews them.
        started = false;
        finishBody(propagate);
    }
}
