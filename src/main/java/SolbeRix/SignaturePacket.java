/*
 * Models one signature packet: its fixed header fields, its hashed and unhashed subpacket lists,
 * the two-byte left hash and up to two MPI values. Packets are built by hand or decoded from a
 * body; each getter calls ensureDecoded first, and each setter calls setModified so the body is
 * encoded again. Signing and verifying both compute a digest (hashSignedData for a caller-supplied
 * digest, hashPacket for a key, user ID, or literal packet), then signDigest stores the left hash
 * and the MPIs, or verifyDigest checks them. encodeBody and decodeBody share the body layout, and
 * both set hashedLength, the length of the body prefix that covers the hashed subpackets.
 */
package SolbeRix;

import java.util.Vector;

class SignaturePacket extends Packet {
    private int signatureType;
    private int keyAlgorithm;
    private long creationTime;
    /**
     * Second signature MPI; it is filled only when the key algorithm is 17, 19 or 22, and is
     * cleared otherwise.
     */
    private ByteBuffer signedData2 = new ByteBuffer();
    /**
     * Subpackets whose encoded bytes are part of the hashed body prefix, so changing them changes
     * the digest; findSubpacket searches this list first.
     */
    private Vector hashedSubpackets = new Vector<>();
    private int version;

    public int getVersion() {
        ensureDecoded();
        return version;
    }

    public int getSignatureType() {
        ensureDecoded();
        return signatureType;
    }

    /**
     * Subpackets written after the hashed prefix; they do not enter the digest. setIssuerKeyId
     * adds its subpacket here.
     */
    private Vector unhashedSubpackets = new Vector<>();
    /**
     * The first two bytes of the digest, kept beside the signature; verifyDigest rejects a
     * signature whose digest does not start with them.
     */
    private ByteBuffer leftHash = new ByteBuffer();

    /**
     * A new version is checked first, so only 3 or 4 is accepted; setting the same version again
     * is a no-op and does not mark the packet modified.
     */
    public void setVersion(int version) {
        if (this.version != version) {
            checkVersion(version);
            this.version = version;

            // Version 3 signatures are written with the old packet header format, so going down to
            // 3 switches that off; going back up to 4 leaves the format flag unchanged.
            if (this.version <= 3)
                setNewFormat(false);

            setModified();
        }
    }

    private int hashAlgorithm;
    /**
     * First signature MPI, holding the whole signature output for algorithms other than 17, 19 and
     * 22.
     */
    private ByteBuffer signedData1 = new ByteBuffer();
    /**
     * Length of the leading body bytes that run through the hashed subpacket area; it is set by
     * encodeBody or decodeBody and is meaningful only for version 4.
     */
    private int hashedLength;
    /**
     * Issuer key ID as written in a version 3 body; version 4 keeps it in subpacket 16 instead,
     * but setIssuerKeyId updates both.
     */
    private ByteBuffer issuerKeyId = new ByteBuffer();

    public void setSignatureType(int signatureType) {
        if (this.signatureType != signatureType) {
            this.signatureType = signatureType;
            setModified();
        }
    }

    public int getKeyAlgorithm() {
        ensureDecoded();
        return keyAlgorithm;
    }

    /**
     * Defaults to a version 4 packet with tag 2; creationTime is stamped here but is encoded only
     * if the version is later set to 3.
     */
    public SignaturePacket() {
        setPacketTag(2);

        version = 4;
        signatureType = 0;
        keyAlgorithm = 1;
        hashAlgorithm = 2;
        hashedLength = 0;
        creationTime = PgpUtil.currentTime();
    }

    public void setKeyAlgorithm(int keyAlgorithm) {
        if (this.keyAlgorithm != keyAlgorithm) {
            this.keyAlgorithm = keyAlgorithm;
            setModified();
        }
    }

    public int getHashAlgorithm() {
        ensureDecoded();
        return hashAlgorithm;
    }

    public void setHashAlgorithm(int hashAlgorithm) {
        if (this.hashAlgorithm != hashAlgorithm) {
            this.hashAlgorithm = hashAlgorithm;
            setModified();
        }
    }

    public Vector getHashedSubpackets() {
        ensureDecoded();
        return hashedSubpackets;
    }

    public Vector getUnhashedSubpackets() {
        ensureDecoded();
        return unhashedSubpackets;
    }

    public byte[] getLeftHash() {
        ensureDecoded();
        return leftHash.getData();
    }

    public int getLeftHashLength() {
        ensureDecoded();
        return leftHash.length();
    }

    /**
     * Copies dataLen bytes into the left hash; signDigest always passes 2, and decodeBody always
     * reads 2 bytes.
     */
    public void setLeftHash(byte[] buff, int dataLen) {
        leftHash.set(buff, dataLen);

        setModified();
    }

    public byte[] getSignedData1() {
        ensureDecoded();
        return signedData1.getData();
    }

    public int getSignedData1Length() {
        ensureDecoded();
        return signedData1.length();
    }

    public byte[] getSignedData2() {
        ensureDecoded();
        return signedData2.getData();
    }

    public int getSignedData2Length() {
        ensureDecoded();
        return signedData2.length();
    }

    /**
     * The existing hashedLength may be stale after setters change subpackets, so the body is
     * rebuilt before the value is returned.
     */
    public int getHashedLength() {
        ensureDecoded();
        //building the body refreshes hashedLength
        getBody();
        return hashedLength;
    }

    /**
     * Add default subpackets to the signature packet.
     *
     * @param publicAlg Specify the public key algorithm. The preference and feature
     *                  subpackets are added only for algorithms 16 to 19.
     */
    public void addDefaultSubpackets(int publicAlg) {

        CreationTimePacket creationTime = (CreationTimePacket) createPacket(2, false);
        creationTime.setTime(PgpUtil.currentTime());
        hashedSubpackets.add(creationTime);

        if (publicAlg > 19 || publicAlg < 16) {
            return;
        }

        PreferredSymmetricAlgorithms psymms = (PreferredSymmetricAlgorithms) createPacket(11, false);
        psymms.setValues(PgpUtil.defaultSymmetricAlgorithms(), PgpUtil.defaultSymmetricAlgorithmsLength());
        hashedSubpackets.add(psymms);

        PreferredHashAlgorithms phashes = (PreferredHashAlgorithms) createPacket(21, false);
        phashes.setValues(PgpUtil.defaultHashAlgorithms(), PgpUtil.defaultHashAlgorithmsLength());
        hashedSubpackets.add(phashes);

        PreferredCompressionAlgorithms pzips = (PreferredCompressionAlgorithms) createPacket(22, false);
        pzips.setValues(PgpUtil.defaultCompressionAlgorithms(), PgpUtil.defaultCompressionAlgorithmsLength());
        hashedSubpackets.add(pzips);

        FeaturesPacket feat = (FeaturesPacket) createPacket(30, false);
        // One scratch byte array serves both single-byte values: 1 for the features subpacket and
        // 0x80 for the key server preferences subpacket.
        byte[] tmpeValue = new byte[1];
        tmpeValue[0] = 1;
        feat.setValues(tmpeValue, 1);
        hashedSubpackets.add(feat);

        KeyServerPreferences ksps = (KeyServerPreferences) createPacket(23, false);
        tmpeValue[0] = (byte) 0x80;
        ksps.setValues(tmpeValue, 1);
        hashedSubpackets.add(ksps);
    }

    /**
     * Hashes this packet's hashed trailer into the caller's digest, which must already hold the
     * signed content, then checks the result against key.
     */
    public boolean verify(PublicKeyPacket key, Digest hash) throws PgpException {
        ByteBuffer tmp = new ByteBuffer();
        hashSignedData(hash, tmp);
        return verifyDigest(key, tmp.getData(), tmp.length());
    }

    public boolean verifyPacket(PublicKeyPacket key, Packet packet) throws PgpException {
        ByteBuffer tmp = new ByteBuffer();
        hashPacket(key, packet, tmp);
        return verifyDigest(key, tmp.getData(), tmp.length());
    }

    /**
     * The digest is built with primaryKey as the leading key, but the signature is checked with
     * key, so one key can verify a signature made over another key's material.
     */
    public boolean verifyPacketWithKey(PublicKeyPacket key, PublicKeyPacket primaryKey, Packet packet) throws PgpException {
        ByteBuffer tmp = new ByteBuffer();
        hashPacket(primaryKey, packet, tmp);
        return verifyDigest(key, tmp.getData(), tmp.length());
    }

    /**
     * The signature version is taken from the secret key before hashing, because the version
     * decides which trailer is hashed and how the body is encoded; a key version other than 3 or 4
     * throws here.
     */
    public void sign(SecretKeyPacket privKeyPacket, String password, Digest hash) throws PgpException {
        ByteBuffer tmp = new ByteBuffer();
        setVersion(privKeyPacket.getKeyVersion());
        hashSignedData(hash, tmp);
        signDigest(privKeyPacket, password, tmp.getData(), tmp.length());
    }

    public void signPacket(SecretKeyPacket privKeyPacket, String password, Packet packet) throws PgpException {
        ByteBuffer tmp = new ByteBuffer();
        setVersion(privKeyPacket.getKeyVersion());
        hashPacket(privKeyPacket, packet, tmp);
        signDigest(privKeyPacket, password, tmp.getData(), tmp.length());
    }

    /**
     * Signs with privKeyPacket, while primaryKeyPacket supplies the leading key bytes in the
     * digest.
     */
    public void signWithKey(SecretKeyPacket privKeyPacket, PublicKeyPacket primaryKeyPacket, String password, Packet packet) throws PgpException {
        ByteBuffer tmp = new ByteBuffer();
        setVersion(privKeyPacket.getKeyVersion());
        hashPacket(primaryKeyPacket, packet, tmp);
        signDigest(privKeyPacket, password, tmp.getData(), tmp.length());
    }

    /**
     * get the first issuer key ID
     */
    public byte[] getIssuerKeyId() {
        if (getVersion() == 3) {
            return issuerKeyId.getData();
        } else {
            IssuerKeyIdPacket keyID = (IssuerKeyIdPacket) findSubpacket(16);
            return (keyID == null) ? emptyBytes : keyID.getKeyId();
        }
    }

    /**
     * Add or update the issuer key ID of the packet.
     *
     * @param issuerKeyID Issuer key ID.
     */

    public void setIssuerKeyId(byte[] issuerKeyID, int length) {
        IssuerKeyIdPacket pkt = (IssuerKeyIdPacket) findSubpacket(16);
        if (pkt == null) {
            pkt = (IssuerKeyIdPacket) createPacket(16, false);
            pkt.setKeyId(issuerKeyID, length);
            getUnhashedSubpackets().add(pkt);
        } else {
            pkt.setKeyId(issuerKeyID, length);
        }

        this.issuerKeyId.set(issuerKeyID, length);
        setModified();
    }

    /**
     * get the creation time.
     */
    public long getCreationTime() {
        if (getVersion() == 3) {
            return creationTime;
        } else {
            CreationTimePacket pkt = (CreationTimePacket) findSubpacket(2);
            return (pkt == null) ? 0 : pkt.getTime();
        }
    }

    /**
     * Get the key expiration time in seconds starting from creation,
     * If this subpacket is not found, 0 is returned, means no
     * expiration time.
     */
    public int getKeyExpirationTime() {
        if (getVersion() == 3) {
            return 0;
        } else {
            KeyExpirationTime pkt = (KeyExpirationTime) findSubpacket(9);
            return (pkt == null) ? 0 : pkt.getSeconds();
        }
    }

    /**
     * Set the key expiration time in seconds starting from creation,
     * If it is 0, mean no expiration time.
     */
    public void setKeyExpirationTime(int seconds) {
        KeyExpirationTime pkt = (KeyExpirationTime) findSubpacket(9);
        if (pkt == null && seconds > 0) {
            pkt = (KeyExpirationTime) createPacket(9, false);
            pkt.setSeconds(seconds);
            getHashedSubpackets().add(pkt);
        } else if (pkt != null) {
            if (seconds <= 0) {
                // Removal only touches the hashed list, so a subpacket 9 found in the unhashed
                // list stays there.
                getHashedSubpackets().remove(pkt);
            } else {
                pkt.setSeconds(seconds);
            }
        }

        setModified();
    }

    /**
     * Does this signature packet have key flags sub packet?
     */
    public boolean hasKeyFlags() {
        return getVersion() != 3 && findSubpacket(27) != null;
    }

    /**
     * Get key flags.
     */
    public int getKeyFlags() {
        if (getVersion() == 3) {
            return 0x0f;
        } else {
            KeyFlagsPacket pkt = (KeyFlagsPacket) findSubpacket(27);
            return (pkt == null) ? 0x0f : (pkt.getValues()[0] & 0xff);
        }
    }

    /**
     * Get features.
     */
    public int getFeatures() {
        FeaturesPacket pkt = (FeaturesPacket) findSubpacket(30);
        return (pkt == null) ? 0 : (pkt.getValues()[0] & 0xff);
    }

    /**
     * Set key flags.
     *
     * @param keyFlags Bit mask, it is encoded as a byte.
     */
    public void setKeyFlags(int keyFlags) {
        byte[] data = new byte[1];
        data[0] = (byte) (keyFlags & 0xff);
        KeyFlagsPacket pkt = (KeyFlagsPacket) findSubpacket(27);
        if (pkt == null) {
            pkt = (KeyFlagsPacket) createPacket(27, false);
            pkt.setValues(data, 1);
            getHashedSubpackets().add(pkt);
        } else {
            pkt.setValues(data, 1);
        }

        setModified();
    }

    public byte[] getRevocationKey() {
        if (getVersion() == 3) {
            return emptyBytes;
        } else {
            RevocationKeyPacket pkt = (RevocationKeyPacket) findSubpacket(12);
            return (pkt == null) ? emptyBytes : pkt.getValue();
        }
    }

    /**
     * Overwrites the first revocation key subpacket found; it cannot add a second one.
     */
    public void setRevocationKey(byte[] value, int length) {
        RevocationKeyPacket pkt = (RevocationKeyPacket) findSubpacket(12);
        if (pkt == null) {
            pkt = (RevocationKeyPacket) createPacket(12, false);
            pkt.setValue(value, length);
            getHashedSubpackets().add(pkt);
        } else {
            pkt.setValue(value, length);
        }

        setModified();
    }

    /**
     * Creates the revocation key subpacket if needed, so calling this before setRevocationKey
     * leaves a subpacket that has only its sensitive flag set.
     */
    public void setRevocationKeySensitive(boolean isSensitive) {
        RevocationKeyPacket pkt = (RevocationKeyPacket) findSubpacket(12);
        if (pkt == null) {
            pkt = (RevocationKeyPacket) createPacket(12, false);
            pkt.setSensitive(isSensitive);
            getHashedSubpackets().add(pkt);
        } else {
            pkt.setSensitive(isSensitive);
        }

        setModified();
    }

    /**
     * Only false creates a subpacket, so setRevocable(true) on a packet without one changes
     * nothing but the modified flag.
     */
    public void setRevocable(boolean isRevocable) {
        RevocablePacket pkt = (RevocablePacket) findSubpacket(7);
        if (pkt == null) {
            //a missing subpacket already means revocable
            if (!isRevocable) {
                pkt = (RevocablePacket) createPacket(7, false);
                pkt.setRevocable(isRevocable);
                getHashedSubpackets().add(pkt);
            }
        } else {
            pkt.setRevocable(isRevocable);
        }

        setModified();
    }

    /**
     * get reason for revocation, return 0 if revocation reason is not set.
     */
    public int getRevocationReasonCode() {
        if (getVersion() == 3) {
            return 0;
        } else {
            RevocationReasonPacket pkt = (RevocationReasonPacket) findSubpacket(29);
            return (pkt == null) ? 0 : pkt.getReasonCode();
        }
    }

    /**
     * The code and the text share one subpacket 29, so setting either creates it if missing and
     * keeps the other part as it is.
     */
    public void setRevocationReasonCode(int value) {
        RevocationReasonPacket pkt = (RevocationReasonPacket) findSubpacket(29);
        if (pkt == null) {
            pkt = (RevocationReasonPacket) createPacket(29, false);
            pkt.setReasonCode(value);
            getHashedSubpackets().add(pkt);
        } else {
            pkt.setReasonCode(value);
        }

        setModified();
    }

    /**
     * get reason for revocation, return empty string if reason is not set.
     */
    public String getRevocationReason() {
        if (getVersion() == 3) {
            return "";
        } else {
            RevocationReasonPacket pkt = (RevocationReasonPacket) findSubpacket(29);
            return (pkt == null) ? "" : pkt.getReason();
        }
    }

    public void setRevocationReason(String value) {
        RevocationReasonPacket pkt = (RevocationReasonPacket) findSubpacket(29);
        if (pkt == null) {
            pkt = (RevocationReasonPacket) createPacket(29, false);
            pkt.setReason(value);
            getHashedSubpackets().add(pkt);
        } else {
            pkt.setReason(value);
        }

        setModified();
    }

    /**
     * Preferred symmetric encryption algorithms
     */
    public void encodePreferredSymmetricAlgorithms(ByteBuffer psymms) {
        if (getVersion() == 3) {
            psymms.append(DefaultSubpacketValues.SYMMETRIC_ALGORITHMS, 8);
            return;
        }

        PreferredSymmetricAlgorithms pkt = (PreferredSymmetricAlgorithms)
                findSubpacket(11);

        if (pkt == null) {
            psymms.append(DefaultSubpacketValues.SYMMETRIC_ALGORITHMS, 8);
        } else {
            psymms.append(pkt.getValues(), pkt.getValuesLength());
        }
    }

    /**
     * Preferred hash algorithm ID
     */
    public void encodePreferredHashAlgorithms(ByteBuffer phashes) {
        if (getVersion() == 3) {
            phashes.append(DefaultSubpacketValues.HASH_ALGORITHMS, 7);
            return;
        }

        PreferredHashAlgorithms pkt = (PreferredHashAlgorithms)
                findSubpacket(21);

        if (pkt == null) {
            phashes.append(DefaultSubpacketValues.HASH_ALGORITHMS, 7);
        } else {
            phashes.append(pkt.getValues(), pkt.getValuesLength());
        }
    }

    /**
     * Preferred compression algorithms
     */
    public void encodePreferredCompressionAlgorithms(ByteBuffer pzips) {
        if (getVersion() == 3) {
            pzips.append(DefaultSubpacketValues.COMPRESSION_ALGORITHMS, 4);
            return;
        }

        PreferredCompressionAlgorithms pkt = (PreferredCompressionAlgorithms)
                findSubpacket(22);

        if (pkt == null) {
            pzips.append(DefaultSubpacketValues.COMPRESSION_ALGORITHMS, 4);
        } else {
            pzips.append(pkt.getValues(), pkt.getValuesLength());
        }
    }

    /**
     * Any version other than 3 or 4 raises error 108, naming the rejected version; setVersion,
     * encodeBody, decodeBody and every hashing, signing and verifying path call this.
     */
    private void checkVersion(int version) {
        if ((version != 3) && (version != 4)) {
            ByteBuffer msg = new ByteBuffer();
            msg.setString("Do not support version ");
            msg.appendInt(version);
            msg.appendString("  signature packet");
            throw new PgpException(108, msg.asString());
        }
    }

    /**
     * The first match by tag wins, with the hashed list searched before the unhashed one, so a
     * hashed subpacket hides an unhashed one of the same type. The lists are reached through the
     * getters, so the body is decoded before the search.
     */
    private Packet findSubpacket(int type) {
        //the signed hashedSubpackets first
        Vector hashed = getHashedSubpackets();
        for (int i = 0; i < hashed.size(); i++) {
            Packet pkt = (Packet) hashed.get(i);
            if (pkt.getTag() == type) {
                return pkt;
            }
        }
        Vector unHashed = getUnhashedSubpackets();
        for (int i = 0; i < unHashed.size(); i++) {
            Packet pkt = (Packet) unHashed.get(i);
            if (pkt.getTag() == type) {
                return pkt;
            }
        }

        return null;
    }

    /**
     * Cheap checks come first: a digest shorter than 2 bytes, a stored left hash that is not
     * exactly 2 bytes, or a mismatch in either leading byte returns false without calling the
     * public key routine. Only then are both MPIs and the hash algorithm name passed to
     * PgpUtil.verifySignature.
     */
    private boolean verifyDigest(PublicKeyPacket key, byte[] rawDigest, int digestLength) throws PgpException {
        //check signature version correct.
        checkVersion(getVersion());

        if (digestLength < 2 || getLeftHashLength() != 2) {
            return false;
        }

        if (rawDigest[0] != getLeftHash()[0]
                || rawDigest[1] != getLeftHash()[1]) {
            return false;
        }

        Object rawKey = key.getRawKey();
        int hashAlgorithmID = getHashAlgorithm();
        String hashAlgorithm = PgpUtil.hashAlgorithmName(hashAlgorithmID);

        return PgpUtil.verifySignature(rawKey, getSignedData1(), getSignedData1Length(),
                getSignedData2(), getSignedData2Length(),
                rawDigest, digestLength, hashAlgorithm);
    }

    /**
     * The left hash is set from the first two digest bytes before signing, so it is already
     * updated even if the private key cannot be unlocked and error 120 is thrown.
     */
    private void signDigest(SecretKeyPacket privKeyPacket, String password, byte[] rawDigest, int digestLength) throws PgpException {
        //check signature version correct.
        checkVersion(getVersion());

        this.setLeftHash(rawDigest, 2);

        try {
            Object rawKey = privKeyPacket.getPrivateKey(password);
            int keyAlgorithmID = getKeyAlgorithm();
            int hashAlgorithmID = getHashAlgorithm();

            String hashAlgorithm = PgpUtil.hashAlgorithmName(hashAlgorithmID);

            ByteBuffer bb = new ByteBuffer();

            //First, calculate signature data.
            PgpUtil.sign(rawKey, rawDigest, digestLength,
                    hashAlgorithm, bb);

            //DSA, ECDSA and EdDSA signatures hold two values
            if (keyAlgorithmID == 17 || keyAlgorithmID == 19 || keyAlgorithmID == 22) {
                int mLen = bb.length() / 2;
                this.signedData1.set(bb.getData(), mLen);
                this.signedData2.set(bb.bytesFrom(mLen), bb.length() - mLen);
            } else {
                this.signedData1.set(bb.getData(), bb.length());
                this.signedData2.clear();
            }
        } catch (CryptoException cfe) {
            throw new PgpException(cfe, 120, PgpUtil.errorMessage(120));
        }
        // The issuer ID is written only after signing succeeds, and setIssuerKeyId places it both
        // in the header field and in subpacket 16.
        ByteBuffer bb = new ByteBuffer();
        privKeyPacket.writeKeyId(bb);
        setIssuerKeyId(bb.getData(), bb.length());
    }

    /**
     * The caller's digest must already contain the signed content. This adds the trailer and
     * writes the finished value into tmp. A null digest fails with error 508 before the version is
     * checked.
     */
    private void hashSignedData(Digest hash, ByteBuffer tmp) throws PgpException {
        //hash is not right.
        if (hash == null) {
            throw new PgpException(508, "hash is null, should not happen!");
        }

        //check signature version correct.
        checkVersion(getVersion());

        byte[] t6 = new byte[2];

        try {
            ByteBuffer t5 = new ByteBuffer();
            if (getVersion() == 4) {
                //signature version
                t6[0] = 0x4;
                //trailer marker after the hashed subpackets
                t6[1] = (byte) 0xff;
                // The hashed prefix runs from the start of the body through the hashed subpackets;
                // getHashedLength rebuilds the body first, so the range matches the bytes that
                // will be encoded.
                PgpUtil.updateRange(hash, getBody(), 0, getHashedLength());
                PgpUtil.update(hash, t6, 2);

                // The version 4 trailer ends with the hashed length as four bytes; for example, a
                // prefix of 12 bytes is written as 00 00 00 0C.
                writeInt(t5, getHashedLength(), 4);
            } else if (getVersion() == 3) {
                // The version 3 trailer is the signature type byte followed by the creation time
                // from the header field.
                writeInt(t5, getSignatureType(), 1);
                writeLong(t5, getCreationTime());
            }

            //hash vesion dependent data.
            PgpUtil.updateTrailer(hash, t5.getData(), t5.length());
            //Get final hash value
            PgpUtil.finish(hash, tmp);
        } catch (CryptoException cfe) {
            throw new PgpException(cfe);
        }
    }

    /**
     * Builds a new digest for this packet's hash algorithm and fills it in this order: the leading
     * key (except for literal data), the signed packet's content chosen by its tag, then the
     * version-dependent trailer. The signature type must fit the packet kind, or error 111 is
     * raised; any tag outside 13, 11, 6, 14, 5 and 7 raises error 112.
     */
    private void hashPacket(PublicKeyPacket key, Packet packet, ByteBuffer tmp) throws PgpException {
        //check signature version correct.
        checkVersion(getVersion());

        Packet _packet = packet;

        ByteBuffer t5 = new ByteBuffer();
        try {
            int sigTypes[] = new int[5];

            byte[] t6 = new byte[2];
            Digest hash = PgpUtil.createDigest(getHashAlgorithm());

            //everything but literal data is hashed after the key
            if (_packet.getTag() != 11) {
                // The key is framed by a marker byte and a two-byte length taken from
                // getPublicKeyLength; only that many body bytes are hashed.
                t6[0] = (byte) 0x99;
                PgpUtil.update(hash, t6, 1);

                t5.clear();
                writeInt(t5, key.getPublicKeyLength(), 2);
                PgpUtil.update(hash, t5.getData(), t5.length());

                PgpUtil.update(hash, key.getBody(), key.getPublicKeyLength());
            }

            //Special handlings for signed packets.
            if (_packet.getTag() == 13) {
                //user ID certifications
                sigTypes[0] = 16;
                sigTypes[1] = 17;
                sigTypes[2] = 18;
                sigTypes[3] = 19;
                //certification revocations
                sigTypes[4] = 48;
                t6[0] = (byte) 0xB4;
                checkSignatureType(sigTypes, 5);

                // Version 3 hashes the raw user ID body with no marker or length, so the same user
                // ID gives different digests for versions 3 and 4.
                if (getVersion() == 4) {
                    //prefix with marker and length
                    PgpUtil.update(hash, t6, 1);

                    t5.clear();
                    writeInt(t5, _packet.getBodyLength(), 4);
                    PgpUtil.update(hash, t5.getData(), t5.length());
                }

                PgpUtil.update(hash, _packet.getBody(), _packet.getBodyLength());
            } else if (_packet.getTag() != 6
                    && _packet.getTag() != 14
                    && _packet.getTag() != 5
                    && _packet.getTag() != 7) {
                //others not supportted
                if (_packet.getTag() != 11) {
                    // Literal data accepts only signature types 0 and 1, and only the literal
                    // content is hashed, with no key prefix.
                    throw new PgpException(112, "Unsupported signature type.");
                }
                //literal data only
                sigTypes[0] = 0;
                sigTypes[1] = 1;
                LiteralDataPacket literal = (LiteralDataPacket) _packet;
                checkSignatureType(sigTypes, 2);
                PgpUtil.update(hash, literal.getData(), literal.getDataLength());
            } else {
                //key packets
                sigTypes[0] = 24;
                sigTypes[1] = 25;
                sigTypes[2] = 40;
                sigTypes[3] = 32;
                sigTypes[4] = 31;

                checkSignatureType(sigTypes, 5);
                // Types 32 and 31 hash only the leading key, while 24, 25 and 40 append the signed
                // key with the same marker and two-byte length framing used for the leading key.
                if (getSignatureType() == 24
                        || getSignatureType() == 25
                        || getSignatureType() == 40) {
                    //the bound key is hashed as well
                    t6[0] = (byte) 0x99;
                    PublicKeyPacket keyPacket = (PublicKeyPacket) _packet;

                    PgpUtil.update(hash, t6, 1);

                    t5.clear();
                    writeInt(t5, keyPacket.getPublicKeyLength(), 2);
                    PgpUtil.update(hash, t5.getData(), t5.length());

                    PgpUtil.update(hash, keyPacket.getBody(), keyPacket.getPublicKeyLength());
                }
            }

            //hash vesion dependent data.
            if (getVersion() == 4) {
                //signature version
                t6[0] = (byte) 0x4;
                //trailer marker after the hashed subpackets
                t6[1] = (byte) 0xff;
                // Unlike hashSignedData, this passes getHashedLength as a length starting at the
                // front of the body; both cover the same prefix.
                PgpUtil.update(hash, getBody(), getHashedLength());
                PgpUtil.update(hash, t6, 2);

                t5.clear();
                writeInt(t5, getHashedLength(), 4);
            } else if (getVersion() == 3) {
                t5.clear();
                writeInt(t5, getSignatureType(), 1);
                writeLong(t5, getCreationTime());
            }

            PgpUtil.updateTrailer(hash, t5.getData(), t5.length());

            //Get final hash value
            PgpUtil.finish(hash, tmp);
        } catch (CryptoException cfe) {
            throw new PgpException(cfe);
        }
    }

    /**
     * Only the first precedeNum entries are compared, so leftover zeros in a larger array cannot
     * match type 0 by accident; a null array always throws error 111.
     */
    private void checkSignatureType(int[] types, int precedeNum)
            throws PgpException {
        if (types != null) {
            for (int i = 0; i < precedeNum; i++) {
                if (getSignatureType() == types[i]) {
                    return;
                }
            }
        }

        throw new PgpException(111, "Unexpected signature type.");
    }

    /**
     * Encode signature packet
     */
    @Override
    protected void encodeBody(ByteBuffer ob) throws PgpException {
        //check signature version correct.
        checkVersion(version);

        writeInt(ob, version, 1);

        if (version == 3) {
            // Version 3 bodies carry this fixed byte, and decodeBody rejects any other value with
            // error 105.
            writeInt(ob, 5, 1);
        }

        writeInt(ob, signatureType, 1);
        if (version == 3) {
            writeLong(ob, creationTime);
            writeBytes(ob, issuerKeyId.getData(), issuerKeyId.length());
        }
        writeInt(ob, keyAlgorithm, 1);
        writeInt(ob, hashAlgorithm, 1);

        if (version == 4) {
            writeSubpackets(ob, hashedSubpackets);
            this.hashedLength = ob.length();
            writeSubpackets(ob, unhashedSubpackets);
        }

        ob.append(leftHash.getData(), leftHash.length());

        // Empty MPIs are skipped, so an unsigned packet encodes with only the left hash after the
        // header.
        if (signedData1.length() > 0) {
            writeMpi(ob, signedData1.getData(), signedData1.length());
        }

        if (signedData2.length() > 0) {
            writeMpi(ob, signedData2.getData(), signedData2.length());
        }
    }

    /**
     * Decode signature packet
     */
    @Override
    protected void decodeBody() throws PgpException {
        version = readInt(1);
        checkVersion(version);
        if (version == 3) {
            if (readInt(1) != 5) {
                throw new PgpException(105, "Unexpected data.");
            }
        }

        signatureType = readInt(1);
        if (version == 3) {
            creationTime = readLong();

            issuerKeyId.clear();
            readKeyId(issuerKeyId);
        }

        keyAlgorithm = readInt(1);

        hashAlgorithm = readInt(1);

        if (version == 4) {
            hashedSubpackets.clear();
            readSubpackets(hashedSubpackets);
            // The read position after the hashed area matches the hashedLength that encodeBody
            // computes, which is what lets a decoded packet be verified without encoding it again.
            hashedLength = getReadPosition();
            unhashedSubpackets.clear();
            readSubpackets(unhashedSubpackets);
        }

        leftHash.clear();
        readBytes(leftHash, 2);
        signedData1.clear();
        if (hasMoreData()) {
            readMpi(signedData1);
        }
        signedData2.clear();
        if (hasMoreData()) {
            readMpi(signedData2);
        }
    }

    //read sub packets of signature packet
    private void readSubpackets(Vector packetSet) throws PgpException {
        checkAvailable(2);
        int length = readInt(2);
        if (length > 0) {
            checkAvailable(length);
            length = readPosition + length;

            while (readPosition < length) {
                //get next sub packet length
                int subLen = getBody()[readPosition++] & 0xff;
                if (subLen >= 192 && subLen <= 223) {
                    //two-octet length
                    checkSubpacketData(length, 1);
                    // Two-octet form: for example, bytes 192 and 8 give ((192 - 192) << 8) + 8 +
                    // 192 = 200; the largest, 223 and 255, gives 8383.
                    subLen = ((subLen - 192) << 8) + (getBody()[readPosition++] & 0xff) + 192;
                } else if (subLen == 0xff) {
                    //five-octet length
                    checkSubpacketData(length, 4);
                    subLen = PgpUtil.bytesToInt(getBody(), readPosition, 4);
                    readPosition += 4;
                }

                //the length covers the tag byte and the content
                if (subLen < 1) {
                    throw new PgpException(105, "Unexpected data.");
                }
                checkSubpacketData(length, subLen);

                //get packet tag
                byte tmpTag = getBody()[readPosition++];

                //decode next packet
                Packet packet = createPacket(tmpTag & 0x7f, PgpUtil.isBitSet(tmpTag, 7));

                //skip tag length
                subLen--;
                packet.setBody(ByteUtils.subArray(getBody(), readPosition, subLen), subLen);

                //update reading position
                readPosition = readPosition + subLen;
                packetSet.add(packet);
            }
        }
    }

    /**
     * Raises error 105 when count is negative or more than the bytes left before end.
     */
    private void checkSubpacketData(int end, int count) throws PgpException {
        if (count < 0 || count > end - readPosition) {
            throw new PgpException(105, "Unexpected data.");
        }
    }

    //write sub packets to output stream
    private static void writeSubpackets(ByteBuffer ob, Vector packetSet) throws PgpException {
        ByteBuffer pktHeader = new ByteBuffer();
        ByteBuffer packetContent = new ByteBuffer();
        for (int i = 0; packetSet != null && i < packetSet.size(); i++) {
            //For packet header building.
            Packet thisPacket = (Packet) packetSet.get(i);
            if (!thisPacket.isValid()) {
                throw new PgpException(106, PgpUtil.errorMessage(106));
            }

            packetContent.set(thisPacket.getBody(), thisPacket.getBodyLength());
            //content length plus the tag byte
            int pktLength = packetContent.length() + 1;

            //Encoding packet header
            //Packet Length
            if (pktLength > 8383) {
                //[0xff]+[four(4) bytes length]
                pktHeader.appendByte((byte) 0xff);
                PgpUtil.putInt(pktHeader, pktLength, 4);
            } else if (pktLength >= 192) {
                pktLength = pktLength - 192;
                pktHeader.appendByte((byte) ((pktLength >> 8) + 192));
                pktHeader.appendByte((byte) (pktLength & 0xff));
            } else {
                pktHeader.appendByte((byte) (pktLength & 0xff));
            }
            //Tag value
            byte tag = (byte) (thisPacket.getTag() & 0xff);
            if (thisPacket.isCritical()) {
                tag = (byte) (0x80 | tag);
            }
            pktHeader.appendByte(tag);
            pktHeader.append(packetContent.getData(), packetContent.length());
        }

        //write data into output stream
        writeInt(ob, pktHeader.length(), 2);
        ob.append(pktHeader.getData(), pktHeader.length());
    }

    /**
     * Maps a subpacket type to its class; unknown types get a plain Packet, so decodeBody and
     * encodeBody can still carry their bodies. Both the type and the critical flag are stored on
     * the new object.
     */
    private static Packet createPacket(int ptag, boolean isCritical) throws PgpException {
        Packet packet;
        switch (ptag) {
            case 2:
                packet = new CreationTimePacket();
                break;

            case 3:
                packet = new SignatureExpirationTime();
                break;

            case 4:
                packet = new ExportablePacket();
                break;

            case 5:
                packet = new TrustSignaturePacket();
                break;

            case 6:
                packet = new RegularExpressionPacket();
                break;

            case 7:
                packet = new RevocablePacket();
                break;

            case 9:
                packet = new KeyExpirationTime();
                break;

            case 10:
                packet = new PlaceholderPacket();
                break;

            case 11:
                packet = new PreferredSymmetricAlgorithms();
                break;

            case 12:
                packet = new RevocationKeyPacket();
                break;

            case 16:
                packet = new IssuerKeyIdPacket();
                break;

            case 20:
                packet = new NotationDataPacket();
                break;

            case 21:
                packet = new PreferredHashAlgorithms();
                break;

            case 22:
                packet = new PreferredCompressionAlgorithms();
                break;

            case 23:
                packet = new KeyServerPreferences();
                break;

            case 24:
                packet = new KeyServerUriPacket();
                break;

            case 25:
                packet = new PrimaryUserIdPacket();
                break;

            case 26:
                packet = new PolicyUriPacket();
                break;

            case 27:
                packet = new KeyFlagsPacket();
                break;

            case 28:
                packet = new SignerUserIdPacket();
                break;

            case 29:
                packet = new RevocationReasonPacket();
                break;

            case 30:
                packet = new FeaturesPacket();
                break;

            case 31:
                packet = new SignatureTargetPacket();
                break;

            case 32:
                packet = new EmbeddedSignaturePacket();
                break;

            default:
                packet = new Packet();
                break;
        }
        packet.setTypeAndCritical(ptag, isCritical);

        return packet;
    }

    @Override
    public String toString() {
        super.toString();
        description.appendString("\r\n\tVersion: ");
        description.appendInt(getVersion());
        description.appendString("\r\n\tSignature Type: ");
        description.appendInt(getSignatureType());
        description.appendString(", ");
        description.appendString(PgpUtil.signatureTypeName(getSignatureType()));
        description.appendString("\r\n\tPublic-key Algorithm: ");
        description.appendString(PgpUtil.keyAlgorithmName(getKeyAlgorithm()));
        description.appendString("\r\n\tHash Algorithm: ");
        description.appendString(PgpUtil.hashAlgorithmName(getHashAlgorithm()));

        // Version 4 lists its subpackets, while version 3 prints its creation time and issuer ID
        // from the header fields.
        if (getVersion() == 4) {
            dumpSubpackets("Hashed Subpacket", getHashedSubpackets(), description);
            dumpSubpackets("Unhashed Subpacket", getUnhashedSubpackets(), description);
        } else if (getVersion() == 3) {
            description.appendString("\r\n\tCreation Time: ");
            PgpUtil.formatDate(getCreationTime(), "dd-MMM-yyyy HH:mm:ss", description);
            description.appendString("\r\n\tIssuer KeyId: ");
            PgpUtil.appendHex(getIssuerKeyId(), 8, description);
        }
        description.appendString("\r\n\tLeft 16 bits Hash: ");
        PgpUtil.appendHex(getLeftHash(), getLeftHashLength(), description);
        if (getSignedData1Length() > 0) {
            description.appendString("\r\n\tSigned Data1: ");
            PgpUtil.appendHex(getSignedData1(), getSignedData1Length(), description);
        }
        if (getSignedData2Length() > 0) {
            description.appendString("\r\n\tSigned Data2: ");
            PgpUtil.appendHex(getSignedData2(), getSignedData2Length(), description);
        }

        return description.asString();
    }
}
