package SolbeRix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads through a 4096-byte buffer. unread puts bytes back in front of the data not yet read.
 */
class BufferedPushbackInputStream extends InputStream
{
	private byte[] buffer = new byte[4096];
	private int readPos = 0;
	private int bufferEnd = 0;
	private InputStream source = null;

	public BufferedPushbackInputStream(InputStream param) {
		this.source = param;
	}

	@Override
	public int available() throws IOException {
		int local;
		// Negative sums are reported as 0.
		if ((local = this.bufferEnd - this.readPos + this.source.available()) > 0) {
			return local;
		}
		return 0;
	}

	@Override
	public int read(byte[] param, int offset, int length) throws IOException {
		int total = 0;
		// Keeps filling until length bytes are copied or the source ends. Returns -1 only when
		// nothing was copied.
		for (total = 0; total < length; ) {
			if (this.readPos >= this.bufferEnd) {
				fill();
				if (this.bufferEnd == 0) {
					return total == 0 ? -1 : total;
				}
			}

			int temp = length - total;
			if (this.bufferEnd - this.readPos < temp) {
				temp = this.bufferEnd - this.readPos;
			}
			System.arraycopy(this.buffer, this.readPos, param,
					offset, temp);
			this.readPos += temp;
			total += temp;
			offset += temp;
		}

		return total;
	}

	@Override
	public int read(byte[] param) throws IOException {
		return read(param, 0, param.length);
	}

	@Override
	public int read() throws IOException {
		// Unlike the array reads, this throws at end of data instead of returning -1.
		if (this.readPos >= this.bufferEnd) {
			fill();
			if (this.bufferEnd == 0)
				throw new IOException("No more data.");
		}
		return this.buffer[(this.readPos++)] & 0xFF;
	}

	@Override
	public void close() throws IOException {
		this.source.close();
	}

	/**
	 * Pushed bytes come before the remaining buffered bytes, and the array grows past 4096 if
	 * needed. For example, 10 pushed plus 5 left gives bufferEnd 15.
	 */
	public void unread(byte[] param) {
		int local = param.length + this.bufferEnd
				- this.readPos;
		byte[] temp = new byte[local > 4096 ? local
				: 4096];
		System.arraycopy(param, 0, temp, 0, param.length);
		System.arraycopy(this.buffer, this.readPos, temp,
				param.length, this.bufferEnd - this.readPos);
		this.buffer = temp;
		this.readPos = 0;
		this.bufferEnd = local;
	}

	private void fill() throws IOException {
		this.bufferEnd = 0;
		this.readPos = 0;
		// A source end (-1) is stored as 0, which callers treat as no more data.
		this.bufferEnd = this.source.read(this.buffer, this.readPos, 4096);
		if (this.bufferEnd < 0)
			this.bufferEnd = 0;
	}
}
