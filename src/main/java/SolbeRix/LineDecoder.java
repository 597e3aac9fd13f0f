package SolbeRix;

/**
 * An OCTET STRING (tag 4). Content goes to sink when one is set, otherwise it is gathered in
 * value.
 */
class LineDecoder extends Asn1Value
{
	ByteSink sink = null;
	int bytesCopied = 0;

	public LineDecoder() {
		this.tag = 4;
	}

	public LineDecoder(ByteSink param) {
		this.tag = 4;
		this.sink = param;
		this.bytesCopied = 0;
	}

	@Override
	public void writeTo(DerWriter param)
			throws ComponentException {
		// An empty value is written in constructed form (tag | 0x20) with indefinite length.
		if (this.value.length == 0) {
			DerWriter local = new DerWriter();
			local.setDefiniteLength(false);
			local.wrap(this.tag | 0x20);
			param.write(local.toByteArray());
		} else {
			super.writeTo(param);
		}
	}

	@Override
	protected int decodeChunk(byte[] param, int offset) {
		// Chunked form: segments are read until the end marker. The method returns the same offset
		// when a header or segment is not yet fully in param, so a later call can resume.
		if (this.chunked) {
			while (!this.complete) {
				this.headerRead = false;
				int local = readHeader(param, offset);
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
				if ((this.headerTag <= 0)
						|| (local + this.contentLength >= param.length)) {
					return offset;
				}

				if (this.sink != null) {
					this.sink.write(param, local, this.contentLength);
				} else {
					byte[] temp = ByteUtil.copyOf(this.value);
					this.value = new byte[temp.length + this.contentLength];
					System.arraycopy(temp, 0, this.value, 0, temp.length);
					System.arraycopy(param, local, this.value,
							temp.length, this.contentLength);
				}

				offset = local + this.contentLength;
			}
		} else if ((this.headerRead) && (offset + this.contentLength <= param.length)) {
			// constructed form: the nested segments are joined together
			if ((this.headerTag & 0x20) == 32) {
				// Constructed definite form: nested segments are joined up to end. The value is
				// marked complete and end is returned.
				int end = offset + this.contentLength;
				int local;
				for (; (!this.complete) && (offset < end); offset = local + this.contentLength) {
					this.headerRead = false;
					local = readHeader(param, offset);

					if ((this.complete) || (local > end)) {
						break;
					}

					if (!this.headerRead) {
						this.headerRead = true;
						break;
					}
					if ((this.headerTag <= 0)
							|| (local + this.contentLength > param.length)) {
						break;
					}

					if (this.sink != null) {
						this.sink.write(param, local, this.contentLength);
					} else {
						byte[] temp = ByteUtil.copyOf(this.value);
						this.value = new byte[temp.length + this.contentLength];
						System.arraycopy(temp, 0, this.value, 0, temp.length);
						System.arraycopy(param, local, this.value,
								temp.length, this.contentLength);
					}
				}

				this.complete = true;

				return end;
			}
			// The whole primitive content is present, so it is taken in one step.
			if (this.sink != null) {
				this.sink.write(param, offset, this.contentLength);
			} else {
				this.value = ByteUtil.copyRange(param, offset, this.contentLength);
			}
			offset += this.contentLength;
		} else {
			// Partial primitive content is accepted only with a sink. bytesCopied carries progress
			// across calls; with length 100 and 60 bytes present, 60 are copied now and 40 later.
			if ((!this.headerRead) || (this.sink == null)) {
				return offset;
			}
			int local = Math.min(this.contentLength - this.bytesCopied,
					param.length - offset);
			this.sink.write(param, offset, local);
			offset += local;
			this.bytesCopied += local;
			if (this.bytesCopied < this.contentLength)
				return offset;
		}
		return finishDecode(param, offset);
	}
}
