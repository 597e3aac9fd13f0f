/*
 * Builds authenticated stream ciphers with 128-bit blocks, 256-bit keys and 128-bit tags, and
 * makes random 32-byte keys and 12-byte IVs. Each newEncryptor or newDecryptor call wraps a fresh
 * AeadEngine, handing it the factory's counter and file-based flag. Bytes go through the engine's
 * process in transform, and processBlock replaces the buffered final block with the engine's
 * finishing output. The decryptor gets the expected tag when it is built; the encryptor gets only
 * a tag length, and its produced tag is read back through getTag.
 */
package SolbeRix;

class DecryptCipher extends DecryptTransform implements ByteProvider {
    private AeadEngine engine;

    /**
     * The expected tag is supplied up front. A key or IV the engine refuses is a CryptoException.
     */
    DecryptCipher(byte[] key, byte[] iv, byte[] aad, byte[] tag, long ic, boolean fb) throws CryptoException {
        super(iv, 16, 16, 1, 1, 16);

        engine = new AeadEngine();

        canReuse = true;
        multiBlock = true;
        authenticated = true;

        try {
            // The tag length is fixed at 16 here, while EncryptCipher takes it from the caller;
            // the last argument is false here and true there.
            engine.init(key, iv, aad, tag, 16, ic, false);
            engine.setFileBased(fb);
        } catch (Exception ex) {
            // Any engine failure becomes a CryptoException with code 0 that keeps the original
            // exception as its cause.
            throw new CryptoException(0, ex.getMessage(), ex);
        }
    }

    @Override
    public void initWith(byte[] b, byte[] iv, byte[] ad, int offset) {
        // Re-initialises the same engine with new values, which is what lets one instance be
        // reused.
        engine.reset(b, iv, ad, offset);
    }

    @Override
    protected void processBlock() throws Exception {
        buffer = engine.finishDecrypt(buffer);
    }

    @Override
    public byte[] transform(byte[] input, int offset, int count) throws Exception {
        return engine.process(input, offset, count);
    }

    public byte[] getIv() {
        // Returns the engine's tag.
        return engine.getTag();
    }
}

class EncryptCipher extends EncryptTransform implements ByteProvider {
    private AeadEngine engine;

    EncryptCipher(byte[] key, byte[] iv, byte[] aad, int tlen, long ic, boolean fb) throws CryptoException {
        super(iv, 16, 16, 1, 1, 16);

        engine = new AeadEngine();

        canReuse = true;
        multiBlock = true;
        authenticated = true;

        try {
            // No expected tag is passed when encrypting; the engine produces a tag of tlen, read
            // afterwards through getTag.
            engine.init(key, iv, aad, null, tlen, ic, true);
            engine.setFileBased(fb);
        } catch (Exception ex) {
            throw new CryptoException(0, ex.getMessage(), ex);
        }
    }

    @Override
    public void updateWith(byte[] b, byte[] iv, int offset) {
        // Passes null associated data on reset, unlike DecryptCipher, which forwards its ad
        // argument.
        engine.reset(b, iv, null, offset);
    }

    @Override
    protected void processBlock() throws Exception {
        buffer = engine.finishEncrypt(buffer);
    }

    @Override
    public byte[] transform(byte[] input, int offset, int count) throws Exception {
        return engine.process(input, offset, count);
    }

    public byte[] getTag() {
        return engine.getTag();
    }
}

public class AesCipherFactory extends SymmetricCipher {
    /**
     * Starting counter given to every cipher built; nothing in this class changes it from 0.
     */
    private long counter;
    private Boolean fileBased;

    public AesCipherFactory() {
        counter = 0;
        fileBased = false;

        legalBlockSizes = new KeySizes[] {
                new KeySizes(128, 128, 0)
            };
        legalKeySizes = new KeySizes[] {
                new KeySizes(256, 256, 0)
            };
        // Minimum and maximum are both 128, so 128 is the only tag size allowed.
        legalTagSizes = new KeySizes[] {
                new KeySizes(128, 128, 64)
            };

        keySize = 256;
        blockSize = 128;
        feedbackSize = 128;

        fileBased = false;

        // 128 is within legalTagSizes, and any CryptoException from setTagSize is ignored.
        try {
            setTagSize(128);
        } catch (CryptoException ex) {
        }
    }

    @Override
    public void regenerateKey() throws CryptoException {
        setKey(CryptoRandom.nextBytes(keySize / 8));
    }

    @Override
    public void regenerateIv() throws CryptoException {
        // The IV is always 12 bytes, independent of the 128-bit block size.
        setIv(CryptoRandom.nextBytes(12));
    }

    @Override
    public ByteProvider newEncryptor(byte[] key, byte[] iv, byte[] aad) throws CryptoException {
        return new EncryptCipher(key, iv, aad, getTagSize(), counter, fileBased);
    }

    @Override
    public ByteProvider newDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws CryptoException {
        return new DecryptCipher(key, iv, aad, tag, counter, fileBased);
    }
}
