/*
 * Converts between raw packet bytes and Packet objects. Each packet starts with a header byte
 * whose top bit must be set; bit 6 selects the new format, whose length follows in separate bytes,
 * while the old format takes its length type from the header byte itself. createElement maps a
 * header byte to a Packet subclass, the read methods parse header, length and body from an array
 * range or a PacketSource, and the write methods put headers and bodies back into a ByteBuffer.
 * Malformed input raises PgpException 105 and an unknown tag raises 107.
 */
package SolbeRix;

import java.util.Vector;

public class PacketDecoder
{
    public static Packet createElement(byte lp)
    {
        // Bit 6 of the header byte marks the new format, and it is applied to whichever packet
        // gets created.
        boolean x = PacketUtils.isBitSet(lp, 6);
        int t = PacketUtils.tagOf(lp);

        Packet result = null;

        // Tags outside 1..19 yield null, which both readers turn into error 107.
        if ( t <= 0 || t >= 20 )
        {
            return result;
        }
        
        // packet tag -> packet class
        switch ( t )
        {
            case 1:
                result = new PublicKeyEncryptedPacket();
                break;
            case 2:
                result = new SignaturePacket();
                break;
            case 3:
                result = new SymmetricKeyEncryptedPacket();
                break;
            case 4:
                result = new OnePassSignaturePacket();
                break;
            case 5:            
                result = new SecretKeyPacket();
                break;
            case 6:            
                result = new PublicKeyPacket();
                break;
            case 7:            
                result = new SecretSubkeyPacket();
                break;
            case 8:                        
                result = new CompressedDataPacket();
                break;
            case 9:                        
                result = new SymmetricallyEncryptedPacket();
                break;
            case 10:                        
                result = new MarkerPacket();
                break;
            case 11:
                result = new LiteralDataPacket();
                break;
            case 12:            
                result = new TrustPacket();
                break;
            case 13:
                result = new UserIdPacket();
                break;
            case 14:            
                result = new PublicSubkeyPacket();
                break;
            case 17:            
                result = new UserAttributePacket();
                break;
            case 18:            
                result = new IntegrityProtectedPacket();
                break;
            case 19:            
                result = new ModificationDetectionCodePacket();
                break;
            // Tags 15 and 16 land here and get a plain Packet that records the tag explicitly.
            default:
                result = new Packet();
                result.setTag(t);
                break;                
        }
        
        result.setNewFormat(x);
        
        return result;
    }

    /**
     * True when the packet holds no data, and also when its length is negative.
     */
    public static boolean isEndOfData(Packet p)
    {
        return (p.getDataLength() <= 0);
    }

    /**
     * Parses packets from the first len bytes of from and appends each to elements.
     */
    public static void readElements(Vector elements, byte[] from, int len)
    {
        readElementsRange(elements, from, 0, len);
    }

    public static void readElementsRange(
        Vector elementList, 
        byte[] from, 
        int dn, 
        int nl)
    {
        // endIndex is exclusive; a null array or one shorter than the range adds nothing and
        // raises no error.
        int endIndex = dn + nl;

        if ( null == from || PacketUtils.lengthOf(from) < endIndex )
        {
            return;
        }
    
        ByteBuffer ieb = new ByteBuffer();
        byte[] hb = new byte[5];

        int dp = dn;
    
        // Each pass consumes one whole packet from header through body, so the range must end on a
        // packet boundary or a length check throws 105.
        while ( dp < endIndex )
        {
            // The body buffer is reused across packets, so it is cleared before each one.
            ieb.clear();

            byte lengthType = from[dp];
            dp++;
    
            // 0x07 is a bit index here, as 6 is in createElement, so this checks the required top
            // bit.
            if ( !PacketUtils.isBitSet(lengthType, 0x07) )
            {
                throw new PgpException(105, PacketUtils.errorMessage(105));
            }
    
            Packet elem = createElement(lengthType);
    
            if ( null == elem )
            {                
                throw new PgpException(107, PacketUtils.errorMessage(107));
            }
                    
            boolean done = false;

            // New-format packets may arrive as several partial-length chunks; each pass reads one
            // chunk's length and data and appends it to the same body.
            while ( !done )
            {
                if ( elem.isNewFormat() )
                {
                    // The new format reads its first length byte from the data, while the old
                    // format reuses the header byte already read.
                    if ( dp >= endIndex )
                    {
                        throw new PgpException(105, PacketUtils.errorMessage(105));
                    }
                    hb[0] = from[dp];
                    dp++;
                }
                else
                {
                    hb[0] = lengthType;
                }

                // This first call gives how many further length bytes follow; hb has room for four
                // after hb[0], and they must also fit in what remains of the range.
                int lb = Packet.readLength(hb, elem.isNewFormat(), true);

                if ( lb < 0 || lb > hb.length - 1 || lb > endIndex - dp )
                {
                    throw new PgpException(105, PacketUtils.errorMessage(105));
                }
    
                for ( int i = 0; i < lb; ++i )
                {
                    hb[i + 1] = from[dp];
                    dp++;
                }
                
                // The second call decodes the full data length once the extra length bytes are in
                // hb.
                int dataLength = Packet.readLength(hb, elem.isNewFormat(), false);
    
                if ( !elem.isNewFormat() && dataLength < 0 )
                {
                    // indeterminate length: the packet runs to the end of the range
                    ieb.appendAll(ByteUtils.copyOfRange(from, dp, endIndex - dp));
                    dp = endIndex;
                }
                else
                {
                    // A declared length that runs past the range end is rejected rather than cut
                    // short.
                    if ( dataLength < 0 || dataLength > endIndex - dp )
                    {
                        throw new PgpException(105, PacketUtils.errorMessage(105));
                    }
                    ieb.appendAll(ByteUtils.copyOfRange(from, dp, dataLength));
                    dp += dataLength;
                }
    
                // The old format is always a single chunk; the new format continues while the
                // length byte just read marks a partial length.
                done = (!elem.isNewFormat() || !Packet.isPartialLength(hb[0]));
            }

            // The body holds the chunks joined together, without their length bytes.
            elem.setBody(ieb.getBytes(), ieb.size());
    
            elementList.add(elem);
        }
    }

    /**
     * Reads a single packet from the source; ev receives the packet before its body is read.
     */
    public static void readElementStream(PacketSource cin, Vector ev)
    {
        int ch = cin.readByte();
    
        // A negative value or a zero byte ends the read without adding anything.
        if ( ch <= 0 )
        {
            return;
        }
    
        byte lengthType = (byte)(ch & (0xFF));

        if ( !PacketUtils.isBitSet(lengthType, 0x07) )
        {
            throw new PgpException(105, PacketUtils.errorMessage(105));
        }
    
        Packet elem = createElement(lengthType);
    
        if ( null == elem )
        {
            throw new PgpException(107, PacketUtils.errorMessage(107));
        }
    
        ev.add(elem);
    
        byte[] hb = new byte[5];
        // Body bytes pass through a 131072-byte (4096 * 32) scratch buffer.
        byte[] buffer = new byte[4096 * 32];
        ByteBuffer ieb = new ByteBuffer();
    
        // Repeats over partial-length chunks only for non-streamed new-format packets; a streamed
        // packet takes one pass.
        do
        {
            if ( elem.isNewFormat() )
            {
                ch = cin.readByte();
    
                if ( ch < 0 )
                {
                    throw new PgpException(105, PacketUtils.errorMessage(105));
                }
    
                hb[0] = (byte)ch;
            }
            else
            {
                hb[0] = lengthType;
            }

            int lb = Packet.readLength(hb, elem.isNewFormat(), true);
    
            for ( int i = 0; i < lb; ++i )
            {
                ch = cin.readByte();
    
                if ( ch < 0 )
                {
                    throw new PgpException(105, PacketUtils.errorMessage(105));
                }
    
                hb[i + 1] = (byte)ch;
            }
    
            int dataLength = Packet.readLength(
                hb, elem.isNewFormat(), false);

            // Non-streamed packets have their whole body read here; a length of -1 means read
            // until the source returns no bytes, while a short read with a known length throws
            // 105.
            if ( !elem.isStreamed() )
            {
                int recvLength = dataLength;
                while ( recvLength > 0 || recvLength == -1 )
                {
                    // Each read asks for at most the buffer size; a 200000-byte body asks for
                    // 131072 and then for 68928 bytes.
                    int width = ((recvLength == -1) || (recvLength > buffer.length)) ? buffer.length : recvLength;                        
                    int br = cin.read(buffer, width);
                    if ( br > 0 )
                    {
                        ieb.write(buffer, br);
                        if ( recvLength != -1 )
                        {
                            recvLength -= br;
                        }
                    }
                    else
                    {
                        if ( recvLength == -1 )
                        {
                            break;
                        }
                        else
                        {
                            throw new PgpException(105, PacketUtils.errorMessage(105));
                        }
                    }
                }
            }
            else
            {
                // A streamed packet must be an EncryptedDataWriter or the cast throws; only its
                // leading bytes are read here, and the source and remaining body length are handed
                // to the packet.
                EncryptedDataWriter packet = (EncryptedDataWriter)elem;
                packet.setSource(cin);
    
                if ( elem.isNewFormat() )
                {
                    // The partial flag is set only for the new format; old-format packets keep
                    // whatever the packet already holds.
                    packet.setPartial(Packet.isPartialLength(hb[0]));
                }
    
                int lengthRemaining = 0;
    
                // For literal data (tag 11) the prefix is read first because the extra header size
                // is computed from those bytes; both are kept in the body and subtracted from the
                // body length, so length 100, prefix 6 and extra 10 leave 84.
                if ( elem.getTag() == 11 )
                {
                    LiteralDataPacket literalPacket = (LiteralDataPacket)elem;
    
                    if ( cin.read(buffer, packet.getPrefixLength()) < packet.getPrefixLength() )
                    {
                        throw new PgpException(105, PacketUtils.errorMessage(105));
                    }
    
                    packet.setBodyLength(
                        dataLength - packet.getPrefixLength() 
                        - literalPacket.extraHeaderLength(buffer));
                    lengthRemaining = literalPacket.extraHeaderLength(buffer);
                    ieb.write(buffer, packet.getPrefixLength());
                }
                else
                {
                    // Other streamed packets keep only their prefix in the body; the rest of the
                    // data length stays in the source.
                    packet.setBodyLength(dataLength - packet.getPrefixLength());
                    lengthRemaining = packet.getPrefixLength();
                }

                // Reads exactly lengthRemaining more bytes; the source running out first throws
                // 105.
                while ( lengthRemaining > 0 )
                {
                    int width = ((lengthRemaining == -1) || (lengthRemaining > buffer.length)) ? buffer.length : lengthRemaining;
                    int br = cin.read(buffer, width);
                
                    if ( br > 0 )
                    {
                        ieb.write(buffer, br);
                        lengthRemaining -= br;
                    }
                    else
                    {
                        throw new PgpException(105, PacketUtils.errorMessage(105));
                    }
                }
            }
        }
        while ( !elem.isStreamed() && elem.isNewFormat() && Packet.isPartialLength(hb[0]) );

        elem.setBody(ieb.getBytes(), ieb.size());
    }

    /**
     * write packet list to buffer
     * @param elements packets list
     * @param cos buffer to output
     */
    public static void writeElements(Vector elements, ByteBuffer cos)
    {
        // A null list writes nothing.
        if ( null == elements )
        {
            return;
        }
        writeElementRange(elements, 0, elements.size(), cos);
    }

    /**
     * Writes the elements at indices dn up to but not including nl, each as header, length and
     * body.
     */
    public static void writeElementRange(
        Vector elements, 
        int dn, 
        int nl, 
        ByteBuffer cos)
    {
        ByteBuffer ieb = new ByteBuffer();
    
        for ( int i = dn; null != elements && i < nl; ++i )
        {
            Packet elem = (Packet)elements.get(i);
            ieb.set(elem.getBody(), elem.getBodyLength());
               
            // 0x80 is the required top bit of every header.
            int lengthType = 0x80;
    
            if ( elem.isNewFormat() )
            {
                // The new-format header sets bit 6 and holds the tag in the low six bits, and
                // Packet.writeLength emits the length after it.
                cos.appendByte((byte)((lengthType | 0x40 | elem.getTag() & 0x3F) & 0xFF));
                Packet.writeLength(cos, ieb.size(), false);
            }
            else
            {
                // The old-format header holds the tag in bits 2-5 and the length type in bits 0-1:
                // type 0 uses one length byte, 1 uses two and 2 uses four. Tag 11 with a 300-byte
                // body gives 0xAD followed by two length bytes.
                int headerLengthType = lengthType | (elem.getTag() & 0xF) << 2;
                int lb;
    
                if ( ieb.size() > 65535 )
                {
                    headerLengthType |= 0x02;
                    lb = 4;
                }
                else if ( ieb.size() > 255 )
                {                    
                    headerLengthType |= 0x01;
                    lb = 2;
                }
                else
                {
                    lb = 1;
                }
    
                cos.appendByte((byte)(headerLengthType & 0xFF));
                PacketUtils.writeNumber(cos, ieb.size(), lb);
            }
                                        
            cos.write(ieb.getBytes(), ieb.size()); 
        }
    }
}
