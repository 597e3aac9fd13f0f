/*
 * Wraps a source stream with a 4096-byte read-ahead buffer whose unread region runs from readPos
 * up to bufferEnd. The read methods serve bytes from that region and call fill to refill it from
 * the source once it is used up. unread places bytes in front of the unread region, so they come
 * back before anything still buffered.
 */
package SolbeRix;

import java.io.IOException;
import java.io.InputStream;

class BufferedPushbackInputStream extends InputStream
{
	private byte[] buffer = new byte[4096];
	private int readPos = 0;
	private int bufferEnd = 0;
	private InputStream source = null;

	public BufferedPushbackInputStream(InputStream source) {
		this.source = source;
	}

	@Override
	public int available() throws IOException {
		int count;
		// Counts the bytes still buffered plus what the source reports, and never returns less
		// than zero.
		if ((count = this.bufferEnd - this.readPos + this.source.available()) > 0) {
			return count;
		}
		return 0;
	}

	@Override
	public int read(byte[] buf, int offset, int length) throws IOException {
		int total = 0;
		for (total = 0; total < length; ) {
			// A fill that leaves bufferEnd at 0 means the source is at its end; bytes already
			// copied in this call are still returned, and -1 only when none were copied.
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
			System.arraycopy(this.buffer, this.readPos, buf,
					offset, temp);
			this.readPos += temp;
			total += temp;
			offset += temp;
		}

		return total;
	}

	@Override
	public int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	@Override
	public int read() throws IOException {
		// Unlike the array reads, a single-byte read at end of data throws IOException instead of
		// returning -1.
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

	public void unread(byte[] data) {
		// Example: unreading 10 bytes while 5 are still unread builds a 15-byte region, new bytes
		// first, in a fresh buffer of at least 4096 bytes.
		int size = data.length + this.bufferEnd
				- this.readPos;
		byte[] temp = new byte[size > 4096 ? size
				: 4096];
		System.arraycopy(data, 0, temp, 0, data.length);
		System.arraycopy(this.buffer, this.readPos, temp,
				data.length, this.bufferEnd - this.readPos);
		this.buffer = temp;
		this.readPos = 0;
		this.bufferEnd = size;
	}

	private void fill() throws IOException {
		this.bufferEnd = 0;
		this.readPos = 0;
		// Refills from position 0 and discards the old contents; the negative result the source
		// gives at end of data becomes 0.
		this.bufferEnd = this.source.read(this.buffer, this.readPos, 4096);
		if (this.bufferEnd < 0)
			this.bufferEnd = 0;
	}
}
