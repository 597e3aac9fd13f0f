/*
 * Runs one encoder or decoder, chosen by mode (raw, deflate or gzip), over data handed in piece by
 * piece. setInput stores the next bytes; finish then pushes them through an encoder that writes
 * into an in-memory buffer, and decode pushes them through a header filter and a decoding stream.
 * Each chunk produced goes to the listener's onEncoded or onDecoded. While encodeAll or decodeAll
 * runs, the chunk is also gathered for getResult. The encoder, its output buffer, the input
 * buffer, the decoding stream and the header filter are built on first use and kept across calls,
 * so a later mode change only affects streams built after it.
 */
package SolbeRix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CodecStream extends CodecComponent
{
	public static int MODE_RAW = 0;
	public static int MODE_DEFLATE = 1;
	public static int MODE_GZIP = 2;

	public int mode = 0;

	private byte[] pendingInput = null;
	private String label = "";
	private CodecListener listener = null;

	private ByteArrayOutputStream collectBuffer = null;
	private OutputStream outputStream = null;
	private BufferInputStream inputBuffer = null;
	private CodecInputStream inputStream = null;
	private boolean collecting = false;
	private ByteBuilder hasher = new ByteBuilder();
	private HeaderFilter filter;
	private int level = 4;
	private boolean sync = false;

	/**
	 * A listener is kept only when listener is a CodecListener. Otherwise output is only gathered
	 * and never delivered.
	 */
	public CodecStream(Object listener, Object owner) {
		super(owner);
		if ((listener instanceof CodecListener)) {
			this.listener = ((CodecListener)listener);
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Returns null when mode matches none of the three constants. Deflate input is read in raw
	 * mode, and construction errors are rethrown as CodecException.
	 */
	private CodecInputStream createInput(InputStream source) {
		try {
			CodecInputStream stream = null;
			if (this.mode == MODE_GZIP) {
				stream = new GzipDecodingStream(source);
			}
			else if (this.mode == MODE_DEFLATE) {
				stream = new DeflateDecodingStream(source, false);
				((DeflateDecodingStream)stream).setRawMode(true);
			}
			else if (this.mode == MODE_RAW) {
				stream = new CodecInputStream(source);
			}
			if (stream != null) {
				stream.setSync(this.sync);
			}
			return stream;
		}
		catch (IOException ex) {
			throw new CodecException(ex);
		}
	}

	/**
	 * Gives the new encoder the current sync flag and the compression level (4 unless changed); an
	 * unknown mode yields null.
	 */
	private OutputStream createOutput(OutputStream target) {
		CodecOutputStream stream = null;
		if (this.mode == MODE_GZIP) {
			stream = new GzipEncodingStream(target);
		}
		else if (this.mode == MODE_DEFLATE) {
			stream = new DeflateEncodingStream(target);
		}
		else if (this.mode == MODE_RAW) {
			stream = new CodecOutputStream(target);
		}
		if (stream != null) {
			stream.setSync(this.sync);
			stream.setLevel(this.level);
		}
		return stream;
	}

	/**
	 * Writes pending input through the encoder. With closeEncoder true the encoder is closed and the next
	 * call builds a new one. With false, only the bytes produced so far are emitted.
	 */
	public void finish(boolean closeEncoder) throws CodecException {
		try {
			if (this.outputStream == null) {
				if (this.collectBuffer == null) {
					this.collectBuffer = new ByteArrayOutputStream();
				}
				this.outputStream = createOutput(this.collectBuffer);
			}
			if ((this.pendingInput != null) && (this.pendingInput.length > 0)) {
				// Input is written once and then cleared, so a repeat call does not encode it
				// again.
				this.outputStream.write(this.pendingInput, 0, this.pendingInput.length);
				this.pendingInput = null;
			}
			if (closeEncoder) {
				// Closing the encoder lets it write its final bytes into collectBuffer before they
				// are emitted below.
				this.outputStream.flush();
				this.outputStream.close();
				this.outputStream = null;
			}

			emit(this.collectBuffer.toByteArray());

			if (closeEncoder) {
				this.collectBuffer = null;
			}
			else {
				// When the encoder stays open, only the emitted bytes are dropped; the buffer
				// object is kept because the encoder still writes into it.
				this.collectBuffer.reset();
			}
		} catch (IOException ex) {
			throw new CodecException(ex);
		}
	}

	public void decode() throws CodecException {
		try {
			if (this.inputBuffer == null) {
				this.inputBuffer = new BufferInputStream();
			}
			if (this.filter == null) {
				// The filter is picked once, from the mode at the first decode; in gzip mode, for
				// example, the gzip header must pass through it before any byte reaches the
				// decoder.
				if (MODE_GZIP == this.mode) {
					this.filter = new GzipHeaderFilter();
				}
				else if (MODE_DEFLATE == this.mode) {
					this.filter = new DeflateHeaderFilter();
				}
				else {
					this.filter = new HeaderFilter();
				}
			}
			// the stream header is consumed first; input is dropped until it is complete
			if (!this.filter.isComplete()) {
				int dataStart = this.filter.consume(this.pendingInput, 0, this.pendingInput.length);
				if (!this.filter.isComplete()) {
					this.pendingInput = null;
					return;
				}

				// Only the bytes after the header, from dataStart to the end, go to the decoder.
				this.inputBuffer.appendRange(this.pendingInput, dataStart, this.pendingInput.length);
				this.pendingInput = null;
			}

			if ((this.pendingInput != null) && (this.pendingInput.length > 0)) {
				this.inputBuffer.append(this.pendingInput);
				this.pendingInput = null;
			}

			if (this.inputStream == null) {
				// Built once over inputBuffer, so later calls append to the same buffer and the
				// decoder carries on where it stopped; streaming and partial reads let it return
				// whatever can be decoded so far.
				this.inputStream = createInput(this.inputBuffer);
				this.inputStream.setStreaming(true);
				this.inputStream.setAllowPartial(true);
			}

			// Decoded output is emitted in chunks of at most 1 MiB for as long as the stream
			// reports data available.
			byte[] chunk = new byte[1048576]; 
			
			for (;;) {
				if (this.inputStream.available() <= 0) {
					break;
				}
				int count = this.inputStream.read(chunk, 0, chunk.length);
				if (count <= 0) {
					break;
				}
				emitRange(chunk, 0, count);
			}
			// Drops the bytes the decoder has already consumed from inputBuffer.
			this.inputBuffer.compact();
		}
		catch (IOException ex) {
			throw new CodecException(ex);
		}
	}

	public void setInput(byte[] data) {
		this.pendingInput = data;
	}

	private void emit(byte[] data) {
		if ((data != null) && (data.length > 0)) {
			if (this.collecting) {
				this.hasher.append(data);
			}
			if (this.listener != null) {
				this.listener.onEncoded(data);
			}
		}
	}

	private void emitRange(byte[] data, int offset, int length) {
		if ((data != null) && (data.length > 0) && (length > 0)) {
			// decode reuses its chunk array, so each emitted range is copied first.
			byte[] copy = new byte[length];
			System.arraycopy(data, offset, copy, 0, length);
			if (this.collecting) {
				this.hasher.append(copy);
			}
			if (this.listener != null) {
				this.listener.onDecoded(copy);
			}
		}
	}

	/**
	 * Holds the bytes gathered during the most recent encodeAll or decodeAll.
	 */
	public byte[] getResult() {
		return this.hasher.toByteArray();
	}

	public void encodeAll() {
		try {
			this.collecting = true;
			this.hasher.clear();
			// Closes the encoder, so all output of the stream is gathered; the collecting flag is
			// reset in finally even when finish throws.
			finish(true);
		}
		finally {
			this.collecting = false;
		}
	}

	public void decodeAll() {
		try {
			this.collecting = true;
			this.hasher.clear();
			decode();
		}
		finally {
			this.collecting = false;
		}
	}
}
