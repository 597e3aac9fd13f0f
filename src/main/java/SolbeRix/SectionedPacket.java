/*
 * Encodes and decodes a DER structure of six sections in fixed order inside an outer 0x30 tag. The
 * fourth and fifth sections are optional and carry the tags 0xA0 and 0xA1. encode writes all
 * sections into a separate buffer, wraps it with the outer tag and writes the bytes out.
 * decodeContent reads the sections in turn, stops at the first invalid one and returns the
 * position reached. Before each optional section it peeks at the next tag once to decide whether
 * that section is present.
 */
package SolbeRix;

class SectionedPacket 
	extends Asn1Object 
{
	
	VersionElement firstSection = new VersionElement();
	IdentifierElement secondSection = new IdentifierElement();
	AlgorithmElement thirdSection = new AlgorithmElement();
	OptionalElementA0 fourthSection = new OptionalElementA0();
	OptionalElementA1 fifthSection = new OptionalElementA1();
	TrailerElement sixthSection = new TrailerElement();
	
	/**
	 * Set once a tag has been peeked; a later decode on the same object does not peek again and
	 * keeps the earlier presence.
	 */
	private boolean firstFlagRead;
	private boolean secondFlagRead;
	public SectionedPacket() 
	{
		super();
		firstFlagRead = false;	
		secondFlagRead = false;
		tag = 0x30;
		fourthSection.tag = 0xA0;
		// The fifth section starts absent.
		fifthSection.setPresent(false);
	}
	
	public SectionedPacket(AlgorithmSource source) 
	{
		super();
		firstFlagRead = false;	
		secondFlagRead = false;
		// Replaces the default third section with one built from the given source.
		thirdSection = new AlgorithmElement(source);
		tag = 0x30;
		fourthSection.tag = 0xA0;
		fifthSection.setPresent(false);
	}

    @Override
    public void encode(DerWriter2 out)
        throws EncodingException
    {
		DerWriter2 sectionOut = new DerWriter2();
		// The first section is always encoded with value 1, whatever was decoded into it.
		firstSection.value = 1;
		firstSection.encode(sectionOut);
		secondSection.encode(sectionOut);
		thirdSection.encode(sectionOut);
		
		if (fourthSection.isPresent()) 
		{
			fourthSection.setTag(0xA0);
			fourthSection.encode(sectionOut);
		}
		
		if (fifthSection.isPresent()) 
		{
			fifthSection.setTag(0xA1);
			fifthSection.encode(sectionOut);
		}
			
		sixthSection.encode(sectionOut);
			
		sectionOut.wrap(tag);
		out.write(sectionOut.toByteArray());
    }

	@Override
	protected int decodeContent(byte[] source,
                                             int pos)
	{
		pos = firstSection.decode(source,pos);
		if (!firstSection.valid)
		{
			return pos;
		}

        pos = secondSection .decode(source,pos);
		if (!secondSection.valid)
		{
			return pos;
		}
		pos = thirdSection.decode(source,pos);
		if(!thirdSection.valid)
		{
			return pos;
		}
		
		if (!firstFlagRead)
		{
			// If the input ends here, decoding stops before the optional sections and the trailer.
			if (pos >= source.length)
			{
				return pos;
			}
			parseFirstFlag(source,pos);
		}
	
		if (fourthSection.isPresent())
		{
			pos = fourthSection.decode(source,pos);
			if (!fourthSection.valid)
			{
				return pos;
			}
		}
		
		if (!secondFlagRead)
		{
			if (pos >= source.length)
			{
				return pos;
			}
			parseSecondFlag(source,pos);
		}
		
		if (fifthSection.isPresent())
		{
			pos = fifthSection.decode(source,pos);
			if (!fifthSection.valid)
			{
				return pos;
			}
		}
		
		pos = sixthSection.decode(source,pos);
		if(!sixthSection.valid)
		{
			return pos;
		}
	
		// Only a structure whose sections all decoded as valid reaches decodeEnd.
		return decodeEnd(source,pos);
	}
	
	private void parseFirstFlag(byte[] source,
                                                     int pos) 
	{
		if (peekTag(source,pos) == 0xA0)
		{
			fourthSection.setPresent(true);
		}
		else
		{
			fourthSection.setPresent(false);
		}
		firstFlagRead = true;
	}
	
	private void parseSecondFlag(byte[] source,
                                                      int pos)
	{
		if (peekTag(source,pos) == 0xA1)
		{
			fifthSection.setPresent(true);
		}
		else
		{
			fifthSection.setPresent(false);
		}
		secondFlagRead = true;
	}
}
