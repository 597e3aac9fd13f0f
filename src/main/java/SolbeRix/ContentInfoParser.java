/*
 * Decodes and re-encodes a BER SEQUENCE (tag 0x30) holding a header with a content-type
 * identifier, optionally followed by content whose decoder is chosen from that identifier.
 * parseContent works incrementally: each call advances a cursor through the buffer, returns early
 * while the header or the content is still incomplete, and calls finishParse only once the content
 * is done or known to be absent. The stream given to the constructor is passed on to those content
 * decoders that take one.
 */
package SolbeRix;

class ContentInfoParser extends BerEncodable {

	ContentInfoHeader header = new ContentInfoHeader();
	BerDecoder contentDecoder = new BerDecoder(160);
	private ContentStream input;

	public ContentInfoParser() {
		this.tag = 0x30;
	}

	public ContentInfoParser(ContentStream input) {
		this.input = input;
		this.tag = 0x30;
	}

	@Override
	public void writeTo(DerWriter out) throws ParseException {
		// Header and content go into a scratch writer first, so their total length is known when
		// wrapWithTag adds the tag and length in front.
		DerWriter w = new DerWriter();
		header.writeTo(w);
		if (contentDecoder.hasContent()) {
			contentDecoder.writeTo(w);
		}
		
		w.wrapWithTag(tag);
		out.writeBytes(w.toByteArray());
	}

	@Override
	protected int parseContent(byte[] buffer, int off) {
		int cursor = header.decode(buffer, off);
		// The header is not fully available yet, so the parse stops at the returned cursor and the
		// next call resumes from there.
		if (!header.complete) return cursor;

		// Offset where the header's encoding ends inside this value. For example, a 2-byte header
		// prefix with 14 value bytes gives 16, and if the outer valueLength is also 16, no content
		// can follow.
		int ec_start = header.headerSize + header.valueLength;

		if (indefiniteLength) {
			// Indefinite length: two zero bytes mark the end of contents.
			if (cursor + 1 >= buffer.length) {
				// Fewer than two bytes remain, so the end-of-contents pair cannot be checked yet.
				return cursor;
			} else if (!contentDecoder.headerRead && byteAt(buffer, cursor) == 0 && byteAt(buffer, cursor + 1) == 0) {
				contentDecoder.setHasContent(false);
			}
		} else if (ec_start >= valueLength) {
			// Definite length: the header already fills the value, so no content follows.
			contentDecoder.setHasContent(false);
		}

		if (contentDecoder.hasContent()) {
			// The content type is compared as dotted text. An identifier that matches none of
			// these branches throws ParseException 224 and ends the parse.
			if (header.contentType.equals("1.2.840.113549.1.7.3")) {
				cursor = contentDecoder.decodeWith(buffer, cursor, new DataContentInfo(input));
			} else if (header.contentType.equals("1.2.840.113549.1.7.2")) {
				cursor = contentDecoder.decodeWith(buffer, cursor, new SignedDataContent(input));
			} else if (header.contentType.equals("1.2.840.113549.1.7.1")) {
				cursor = contentDecoder.decodeWith(buffer, cursor, new LineDecoder(input));
			} else if (header.contentType.equals("1.2.840.113549.1.9.16.1.9")) {
				cursor = contentDecoder.decodeWith(buffer, cursor, new EncryptedDataContent(input));
			} else if (header.contentType.equals("1.2.840.113549.1.7.6")) {
				cursor = contentDecoder.decodeWith(buffer, cursor, new DigestedDataContent());
			} else if (header.contentType.equals("1.3.6.1.5.5.7.12.3")) {
				cursor = contentDecoder.decodeWith(buffer, cursor, new AuthenticatedDataContent());
			} else {
				throw new ParseException(224, "Unrecognized Content-Type object identifier " + header.contentType);
			}
		}

		if (!contentDecoder.hasContent() || contentDecoder.complete) {
			return finishParse(buffer, cursor);
		}

		return cursor;
	}

}
