/*
 * Decodes an OCTET STRING (tag 4) whose content may arrive over several calls. The bytes go to a
 * ByteSink when one is given; otherwise they accumulate in value. decodeChunk handles three cases:
 * indefinite-length chunked content, a definite-length value fully present in buf (primitive or
 * constructed), and a primitive value split across calls, tracked by bytesCopied. finishDecode
 * runs once the content is done.
 */
package SolbeRix;

class LineDecoder extends Asn1Value
{
	ByteSink sink = null;
	int bytesCopied = 0;

	public LineDecoder() {
		this.tag = 4;
	}

	public LineDecoder(ByteSink sink) {
		this.tag = 4;
		this.sink = sink;
		this.bytesCopied = 0;
	}

	@Override
	public void writeTo(DerWriter out)
			throws ComponentException {
		// An empty value is written as an empty indefinite-length constructed OCTET STRING (tag
		// 0x24) rather than through the base encoding.
		if (this.value.length == 0) {
			DerWriter w = new DerWriter();
			w.setDefiniteLength(false);
			w.wrap(this.tag | 0x20);
			out.write(w.toByteArray());
		} else {
			super.writeTo(out);
		}
	}

	@Override
	protected int decodeChunk(byte[] buf, int offset) {
		// Chunked form: segments are read until the end marker. The method returns the same offset
		// when a header or segment is not yet fully in buf, so a later call can resume.
		if (this.chunked) {
			while (!this.complete) {
				this.headerRead = false;
				int contentStart = readHeader(buf, offset);
				this.chunked = true;
				if (this.complete) {
					break;
				}

				if (!this.headerRead) {
					this.headerRead = true;
					return offset;
				}
				if (this.complete) {
					break;
				}
				// A segment is copied only when its whole content fits before the end of buf;
				// otherwise the same offset is returned to wait for more data.
				if ((this.headerTag <= 0)
						|| (contentStart + this.contentLength >= buf.length)) {
					return offset;
				}

				if (this.sink != null) {
					this.sink.write(buf, contentStart, this.contentLength);
				} else {
					// Without a sink, value grows by reallocation: 3 bytes held plus a 5-byte
					// segment give a new 8-byte array.
					byte[] temp = ByteUtil.copyOf(this.value);
					this.value = new byte[temp.length + this.contentLength];
					System.arraycopy(temp, 0, this.value, 0, temp.length);
					System.arraycopy(buf, contentStart, this.value,
							temp.length, this.contentLength);
				}

				offset = contentStart + this.contentLength;
			}
		} else if ((this.headerRead) && (offset + this.contentLength <= buf.length)) {
			// constructed form: the nested segments are joined together
			if ((this.headerTag & 0x20) == 32) {
				// Nested segments are read only up to end, the outer length; when the loop stops,
				// the value is marked complete and end is returned.
				int end = offset + this.contentLength;
				int contentStart;
				for (; (!this.complete) && (offset < end); offset = contentStart + this.contentLength) {
					this.headerRead = false;
					contentStart = readHeader(buf, offset);

					if ((this.complete) || (contentStart > end)) {
						break;
					}

					if (!this.headerRead) {
						this.headerRead = true;
						break;
					}
					if ((this.headerTag <= 0)
							|| (contentStart + this.contentLength > buf.length)) {
						break;
					}

					if (this.sink != null) {
						this.sink.write(buf, contentStart, this.contentLength);
					} else {
						byte[] temp = ByteUtil.copyOf(this.value);
						this.value = new byte[temp.length + this.contentLength];
						System.arraycopy(temp, 0, this.value, 0, temp.length);
						System.arraycopy(buf, contentStart, this.value,
								temp.length, this.contentLength);
					}
				}

				this.complete = true;

				return end;
			}
			if (this.sink != null) {
				this.sink.write(buf, offset, this.contentLength);
			} else {
				this.value = ByteUtil.copyRange(buf, offset, this.contentLength);
			}
			offset += this.contentLength;
		} else {
			// Without a sink, a value not yet fully in buf waits until a later call brings the
			// rest.
			if ((!this.headerRead) || (this.sink == null)) {
				return offset;
			}
			// Copies what is available; for a 1000-byte value with 400 bytes in buf, 400 go to the
			// sink and the next call resumes with bytesCopied at 400.
			int count = Math.min(this.contentLength - this.bytesCopied,
					buf.length - offset);
			this.sink.write(buf, offset, count);
			offset += count;
			this.bytesCopied += count;
			if (this.bytesCopied < this.contentLength)
				return offset;
		}
		return finishDecode(buf, offset);
	}
}
