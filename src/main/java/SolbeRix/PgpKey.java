package SolbeRix;

import java.util.Vector;

/**
 * An OpenPGP key taken from a key ring (armoured or binary, as exported by gpg): the primary key
 * with its user IDs, signatures and subkeys. It is chosen by user ID (any part of it, letter
 * case ignored), by key ID or fingerprint (hex, optionally with 0x), or "*" for the whole ring,
 * searched with findKey. A passphrase given here unlocks a secret key and is checked at once (for
 * "*" on the key found); without one, the listener is asked when the secret key is needed.
 */
public class PgpKey
{
    private final String keyIdentifier;
    private String passphrase;
    private ProcessListener listener;
    /** Key blocks: Vectors of packets, each starting with a key packet. */
    private Vector blocks = new Vector();
    private Vector block;
    private PublicKeyPacket primary;
    private SignaturePacket selfSignature;

    /** Loads the key from key ring bytes. */
    public PgpKey(byte[] keyRing, String keyIdentifier, String passphrase)
    {
        this.keyIdentifier = keyIdentifier;
        this.passphrase = passphrase;
        ByteBuffer input = new ByteBuffer();
        input.appendAll(keyRing);
        ArmoredMessage armour = new ArmoredMessage();
        armour.decode(input, false);
        Vector packets = new Vector();
        PacketDecoder.readElements(packets, armour.getData(), armour.getDataLength());
        for (int i = 0; i < packets.size(); i++)
        {
            Packet p = (Packet)packets.get(i);
            if (p.getTag() == 5 || p.getTag() == 6)
            {
                blocks.add(new Vector());
            }
            if (!blocks.isEmpty())
            {
                ((Vector)blocks.lastElement()).add(p);
            }
        }
        Vector chosen = null;
        for (int i = 0; chosen == null && i < blocks.size(); i++)
        {
            Vector candidate = (Vector)blocks.get(i);
            if ("*".equals(keyIdentifier) || matchesBlock(candidate, keyIdentifier))
            {
                chosen = candidate;
            }
        }
        if (chosen == null)
        {
            throw new PgpException(132, "The key \"" + keyIdentifier + "\" was not found in the key ring.");
        }
        select(chosen);
    }

    /** Loads the key from a key ring file. */
    public PgpKey(String keyRingFile, String keyIdentifier, String passphrase)
    {
        this(readFile(keyRingFile), keyIdentifier, passphrase);
    }

    private PgpKey(PgpKey ring, Vector block)
    {
        this.keyIdentifier = ((PublicKeyPacket)block.get(0)).getKeyIdHex();
        this.passphrase = ring.passphrase;
        this.listener = ring.listener;
        this.blocks = ring.blocks;
        select(block);
    }

    private static byte[] readFile(String name)
    {
        ByteBuffer data = new ByteBuffer();
        PgpUtil.readFile(name, data);
        return data.getBytes();
    }

    private void select(Vector chosen)
    {
        block = chosen;
        primary = (PublicKeyPacket)chosen.get(0);
        // "*" serves any key of the ring: the passphrase is checked on the key findKey picks
        if (passphrase != null && hasSecretKey() && !"*".equals(keyIdentifier))
        {
            ((SecretKeyPacket)primary).getSecretMpis(passphrase);
        }
        // the newest user-ID self-certification that verifies
        Packet userId = null;
        for (int i = 1; i < chosen.size(); i++)
        {
            Packet p = (Packet)chosen.get(i);
            if (p.getTag() == 13)
            {
                userId = p;
            }
            else if (p.getTag() == 14 || p.getTag() == 7)
            {
                userId = null;
            }
            else if (p.getTag() == 2 && userId != null)
            {
                SignaturePacket sig = (SignaturePacket)p;
                if (sig.getSignatureType() >= 0x10 && sig.getSignatureType() <= 0x13
                    && (selfSignature == null || sig.getCreationTime() >= selfSignature.getCreationTime())
                    && isFrom(sig, primary) && verifies(sig, primary, primary, userId))
                {
                    selfSignature = sig;
                }
            }
        }
    }

    private static boolean isFrom(SignaturePacket sig, PublicKeyPacket key)
    {
        ByteBuffer hex = new ByteBuffer();
        PgpUtil.toHex(sig.getIssuerKeyId(), 8, hex);
        return hex.length() == 0 || hex.getString().equalsIgnoreCase(key.getKeyIdHex());
    }

    private static boolean verifies(SignaturePacket sig, PublicKeyPacket key, PublicKeyPacket primary, Packet target)
    {
        try
        {
            return sig.verifyPacketWithKey(key, primary, target);
        }
        catch (PgpException e)
        {
            return false;
        }
    }

    private static boolean matchesBlock(Vector block, String identifier)
    {
        for (int i = 0; i < block.size(); i++)
        {
            Packet p = (Packet)block.get(i);
            if (p instanceof PublicKeyPacket && matchesKeyPacket((PublicKeyPacket)p, identifier))
            {
                return true;
            }
            if (p.getTag() == 13 && identifier != null
                && ((UserIdPacket)p).getText().toLowerCase().contains(identifier.toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesKeyPacket(PublicKeyPacket key, String identifier)
    {
        if (identifier == null)
        {
            return false;
        }
        String hex = identifier.trim().toUpperCase();
        if (hex.startsWith("0X"))
        {
            hex = hex.substring(2);
        }
        if (!hex.matches("[0-9A-F]{8}|[0-9A-F]{16}|[0-9A-F]{40}"))
        {
            return false;
        }
        ByteBuffer fp = new ByteBuffer();
        PgpUtil.toHex(key.getFingerprint(), 20, fp);
        return hex.length() == 40 ? fp.getString().equals(hex) : key.getKeyIdHex().endsWith(hex);
    }

    /** The key packets of this key (primary first) with a binding that allows the use (key flags). */
    private PublicKeyPacket keyFor(int flags, int selectionMethod)
    {
        if (selectionMethod == 0)
        {
            for (int i = 1; i < block.size(); i++)
            {
                Packet p = (Packet)block.get(i);
                if ((p.getTag() == 14 || p.getTag() == 7) && i + 1 < block.size())
                {
                    Packet next = (Packet)block.get(i + 1);
                    if (next.getTag() == 2 && ((SignaturePacket)next).getSignatureType() == 0x18
                        && (((SignaturePacket)next).getKeyFlags() & flags) != 0
                        && verifies((SignaturePacket)next, primary, primary, p))
                    {
                        return (PublicKeyPacket)p;
                    }
                }
            }
        }
        return primary;
    }

    private PublicKeyPacket keyById(String hex)
    {
        for (int i = 0; i < block.size(); i++)
        {
            Packet p = (Packet)block.get(i);
            if (p instanceof PublicKeyPacket && hex != null
                && matchesKeyPacket((PublicKeyPacket)p, hex))
            {
                return (PublicKeyPacket)p;
            }
        }
        return null;
    }

    private String passphraseFor(PublicKeyPacket key)
    {
        if (!(key instanceof SecretKeyPacket))
        {
            throw new PgpException(130, "The key " + key.getKeyIdHex() + " has no secret key.");
        }
        if (passphrase == null && ((SecretKeyPacket)key).isProtected() && listener != null)
        {
            String[] answer = new String[1];
            listener.requestPassphrase(getUserId(), key.getKeyIdHex(), answer);
            return answer[0];
        }
        return passphrase;
    }

    /** The first user ID of the key, or "". */
    public String getUserId()
    {
        for (int i = 0; i < block.size(); i++)
        {
            if (((Packet)block.get(i)).getTag() == 13)
            {
                return ((UserIdPacket)block.get(i)).getText();
            }
        }
        return "";
    }

    /** The identifier the key was loaded with ("*" for a whole ring). */
    public String getKeyIdentifier()
    {
        return keyIdentifier;
    }

    public void setListener(ProcessListener listener)
    {
        this.listener = listener;
    }

    public boolean hasSecretKey()
    {
        return primary instanceof SecretKeyPacket;
    }

    public boolean hasPublicKey()
    {
        return primary != null;
    }

    public int getAlgorithm()
    {
        return primary.getAlgorithm();
    }

    public int getKeySize()
    {
        return primary.getKeySize();
    }

    public int getFeatures()
    {
        return selfSignature == null ? 0 : selfSignature.getFeatures();
    }

    private SignaturePacket preferences()
    {
        return selfSignature == null ? new SignaturePacket() : selfSignature;
    }

    public void preferredHashAlgorithms(ByteBuffer out)
    {
        preferences().encodePreferredHashAlgorithms(out);
    }

    public void preferredCompressionAlgorithms(ByteBuffer out)
    {
        preferences().encodePreferredCompressionAlgorithms(out);
    }

    public void preferredSymmetricAlgorithms(ByteBuffer out)
    {
        preferences().encodePreferredSymmetricAlgorithms(out);
    }

    /** Whether the primary key or a subkey has this ID (16 or 8 hex digits). */
    public boolean matchesKeyId(String keyIdHex)
    {
        return keyById(keyIdHex) != null;
    }

    /** The key packet that verifies signatures, or null when this key cannot. */
    public PublicKeyPacket getVerificationKey()
    {
        return primary.getRawKey() != null ? primary : null;
    }

    /** The key of the ring that holds the key ID, or null. */
    public PgpKey findKey(String keyIdHex)
    {
        for (int i = 0; i < blocks.size(); i++)
        {
            Vector candidate = (Vector)blocks.get(i);
            for (int j = 0; j < candidate.size(); j++)
            {
                Packet p = (Packet)candidate.get(j);
                if (p instanceof PublicKeyPacket && matchesKeyPacket((PublicKeyPacket)p, keyIdHex))
                {
                    return new PgpKey(this, candidate);
                }
            }
        }
        return null;
    }

    public boolean verify(SignaturePacket signature, String keyIdHex, Digest digest)
    {
        PublicKeyPacket key = keyById(keyIdHex);
        return signature.verify(key == null ? primary : key, digest);
    }

    /** Decrypts the session key with the secret (sub)key the packet names. */
    public void decryptSessionKey(PublicKeyEncryptedPacket packet)
    {
        ByteBuffer hex = new ByteBuffer();
        PgpUtil.toHex(packet.getKeyId(), 8, hex);
        PublicKeyPacket key = keyById(hex.getString());
        if (key == null)
        {
            throw new PgpException(130, "The required decryption key was not specified.");
        }
        packet.decrypt((SecretKeyPacket)key, passphraseFor(key));
    }

    /** Encrypts the session key to the key's encryption subkey (or its primary key). */
    public void encryptSessionKey(PublicKeyEncryptedPacket packet, int selectionMethod)
    {
        packet.encrypt(keyFor(0x0C, selectionMethod));
    }

    public void initOnePassSignature(byte hash, OnePassSignaturePacket packet, int selectionMethod)
    {
        PublicKeyPacket key = keyFor(0x02, selectionMethod);
        ByteBuffer id = new ByteBuffer();
        key.writeKeyId(id);
        packet.setSignatureType(0);
        packet.setHashAlgorithm(hash);
        packet.setKeyAlgorithm(key.getAlgorithm());
        packet.setKeyId(id.getBytes(), id.length());
    }

    /** Signs the data fed to the digest. */
    public void sign(Digest digest, byte hash, SignaturePacket signature, int selectionMethod)
    {
        PublicKeyPacket key = keyFor(0x02, selectionMethod);
        if (!(key instanceof SecretKeyPacket))
        {
            throw new PgpException(120, "A signing key was not specified.");
        }
        signature.setHashAlgorithm(hash);
        signature.setKeyAlgorithm(key.getAlgorithm());
        signature.addDefaultSubpackets(key.getAlgorithm());
        signature.sign((SecretKeyPacket)key, passphraseFor(key), digest);
    }
}
