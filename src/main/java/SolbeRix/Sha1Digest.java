/*
 * Computes SHA-1 digests. engineUpdate copies input into a 64-byte block buffer and keeps a 64-bit
 * bit counter, and processBlock compresses each full block into the first five words of hashState.
 * digestBytes pads the last block through padAndProcess and writes the state out big-endian. After
 * digestBytes the state is marked finished, so later calls return the same digest until reset
 * starts over.
 */
package SolbeRix;

public class Sha1Digest extends HashAlgorithm
{
	/**
	 * One additive constant for each group of 20 steps in processBlock.
	 */
	private static final int[] K_CONSTANTS = { 1518500249, 1859775393, -1894007588,
			-899497514 };
	private static final int DIGEST_LENGTH = 20;
	private int[] hashState = new int[20];
	private int bufferPos = 0;
	private byte[] buffer = new byte[64];
	private int lengthHigh = 0;
	private int lengthLow = 0;
	private boolean finished = false;
	private int[] words = new int[80];

	public Sha1Digest() {
		this.hashSizeBits = 160;
		try {
			// The constructor sets the starting state through reset; a HashException from it is
			// ignored.
			reset();
		} catch (Exception ex) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Sha1Digest copy = new Sha1Digest();
		for (int i = 0; i < 20; i++) {
			copy.hashState[i] = this.hashState[i];
		}
		copy.bufferPos = this.bufferPos;
		for (int i = 0; i < this.buffer.length; i++) {
			copy.buffer[i] = this.buffer[i];
		}
		copy.lengthHigh = this.lengthHigh;
		copy.lengthLow = this.lengthLow;
		copy.finished = this.finished;
		for (int i = 0; i < this.words.length; i++) {
			copy.words[i] = this.words[i];
		}
		return copy;
	}

	@Override
	public void reset() throws HashException {
		this.lengthLow = 0;
		this.lengthHigh = 0;
		this.bufferPos = 0;
		this.hashState[0] = 1732584193;
		this.hashState[1] = -271733879;
		this.hashState[2] = -1732584194;
		this.hashState[3] = 271733878;
		this.hashState[4] = -1009589776;
		this.finished = false;
	}

	@Override
	protected byte[] digestBytes() {
		if (!this.finished) {
			padAndProcess();
			// The buffer and bit counter are cleared once the final block is processed.
			for (int i = 0; i < 64; i++) {
				this.buffer[i] = 0;
			}
			this.lengthLow = (this.lengthHigh = 0);
			this.finished = true;
		}
		this.hashValue = new byte[20];

		for (int i = 0; i < 20; i++) {
			// Byte i comes from word i/4, most significant byte first; for i = 5 that is bits 16
			// to 23 of word 1.
			this.hashValue[i] = (byte) (this.hashState[(i >>> 2)] >>> 8 * (3 - (i & 0x3)));
		}
		return this.hashValue;
	}

	@Override
	protected void engineUpdate(byte[] data, int offset, int length) {
		if (data == null) {
			throw new ArgumentNullException("data");
		}

		while (length > 0) {
			// Each pass fills the buffer up to 64 bytes; with 50 bytes buffered and 30 supplied,
			// 14 are copied and the block is processed, and the remaining 16 start the next block.
			int count = Math.min(length, 64 - this.bufferPos);

			ArrayUtil.copy(data, offset, this.buffer, this.bufferPos, count);

			offset += count;
			length -= count;
			this.bufferPos += count;

			// the bit count is kept as a 64-bit value split into two ints
			int temp = this.lengthLow
					+ count * 8;
			// A carry into lengthHigh is found when the low word goes from negative to
			// non-negative, meaning it passed 2^32 as an unsigned value; for example -8 plus 512
			// gives 504, and lengthHigh grows by 1.
			if ((this.lengthLow < 0) && (temp >= 0)) {
				this.lengthHigh += 1;
				if (this.lengthHigh == 0) {
					return;
				}
			}
			this.lengthLow = temp;

			if (this.bufferPos == 64) {
				processBlock();
			}
		}
	}

	private void processBlock() {
		int a;
		for (a = 0; a < 16; a++) {
			// Each 32-bit word is assembled big-endian; the masks remove the sign extension of the
			// signed bytes.
			this.words[a] = (this.buffer[(a * 4)] << 24 & 0xFF000000);
			this.words[a] |= this.buffer[(a * 4 + 1)] << 16 & 0xFF0000;
			this.words[a] |= this.buffer[(a * 4 + 2)] << 8 & 0xFF00;
			this.words[a] |= this.buffer[(a * 4 + 3)] & 0xFF;
		}

		// Words 16 to 79 are each the XOR of four earlier words, rotated left by one bit.
		for (a = 16; a < 80; a++) {
			int x = this.words[(a - 3)] ^ this.words[(a - 8)]
					^ this.words[(a - 14)] ^ this.words[(a - 16)];
			this.words[a] = (x << 1 | x >>> 31);
		}

		a = this.hashState[0];
		int b = this.hashState[1];
		int c = this.hashState[2];
		int d = this.hashState[3];
		int e = this.hashState[4];

		// Steps 0 to 19 pick bits of c or d according to b; steps 20 to 39 and 60 to 79 use XOR
		// parity; steps 40 to 59 use the majority of b, c and d.
		for (int t = 0; t < 20; t++) {
			int temp = (a << 5 | a >>> 27) + (b & c | (b ^ 0xFFFFFFFF) & d)
					+ e + this.words[t] + K_CONSTANTS[0];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (int t = 20; t < 40; t++) {
			int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e
					+ this.words[t] + K_CONSTANTS[1];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (int t = 40; t < 60; t++) {
			int temp = (a << 5 | a >>> 27)
					+ (b & c | b & d | c & d)
					+ e + this.words[t] + K_CONSTANTS[2];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (int t = 60; t < 80; t++) {
			int temp = (a << 5 | a >>> 27) + (b ^ c ^ d)
					+ e + this.words[t] + K_CONSTANTS[3];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		this.hashState[0] += a;
		this.hashState[1] += b;
		this.hashState[2] += c;
		this.hashState[3] += d;
		this.hashState[4] += e;

		// Resetting bufferPos here is what empties the buffer for engineUpdate and padAndProcess.
		this.bufferPos = 0;
	}

	private void padAndProcess() {
		// Positions 56 to 63 hold the bit length, so with more than 55 bytes buffered the 0x80
		// marker leaves no room for it; with 60 bytes, the marker goes at 60, the block is
		// processed, and a second block of zeros up to 56 carries the length.
		if (this.bufferPos > 55) {
			this.buffer[(this.bufferPos++)] = -128;
			while (this.bufferPos < 64)
				this.buffer[(this.bufferPos++)] = 0;
			processBlock();
			while (this.bufferPos < 56)
				this.buffer[(this.bufferPos++)] = 0;
		} else {
			this.buffer[(this.bufferPos++)] = -128;
			while (this.bufferPos < 56) {
				this.buffer[(this.bufferPos++)] = 0;
			}
		}

		// The 64-bit bit count is stored big-endian in the last eight bytes.
		this.buffer[56] = ((byte) (this.lengthHigh >>> 24));
		this.buffer[57] = ((byte) (this.lengthHigh >>> 16));
		this.buffer[58] = ((byte) (this.lengthHigh >>> 8));
		this.buffer[59] = ((byte) this.lengthHigh);
		this.buffer[60] = ((byte) (this.lengthLow >>> 24));
		this.buffer[61] = ((byte) (this.lengthLow >>> 16));
		this.buffer[62] = ((byte) (this.lengthLow >>> 8));
		this.buffer[63] = ((byte) this.lengthLow);

		processBlock();
	}
}
