package SolbeRix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes or decodes in raw, deflate or gzip mode. Output goes to the listener, and during
 * encodeAll or decodeAll it is also gathered for getResult.
 */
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
	 * A listener is kept only when param1 is a CodecListener. Otherwise output is only gathered
	 * and never delivered.
	 */
	public CodecStream(Object param1, Object param2) {
		super(param2);
		if ((param1 instanceof CodecListener)) {
			this.listener = ((CodecListener)param1);
		}
	}

	public void setMode(int param) {
		this.mode = param;
	}

	/**
	 * Returns null when mode matches none of the three constants. Deflate input is read in raw
	 * mode.
	 */
	private CodecInputStream createInput(InputStream param) {
		try {
			CodecInputStream local = null;
			if (this.mode == MODE_GZIP) {
				local = new GzipDecodingStream(param);
			}
			else if (this.mode == MODE_DEFLATE) {
				local = new DeflateDecodingStream(param, false);
				((DeflateDecodingStream)local).setRawMode(true);
			}
			else if (this.mode == MODE_RAW) {
				local = new CodecInputStream(param);
			}
			if (local != null) {
				local.setSync(this.sync);
			}
			return local;
		}
		catch (IOException ex) {
			throw new CodecException(ex);
		}
	}

	private OutputStream createOutput(OutputStream param) {
		CodecOutputStream local = null;
		if (this.mode == MODE_GZIP) {
			local = new GzipEncodingStream(param);
		}
		else if (this.mode == MODE_DEFLATE) {
			local = new DeflateEncodingStream(param);
		}
		else if (this.mode == MODE_RAW) {
			local = new CodecOutputStream(param);
		}
		if (local != null) {
			local.setSync(this.sync);
			local.setLevel(this.level);
		}
		return local;
	}

	/**
	 * Writes pending input through the encoder. With param true the encoder is closed and the next
	 * call builds a new one. With false, only the bytes produced so far are emitted.
	 */
	public void finish(boolean param) throws CodecException {
		try {
			if (this.outputStream == null) {
				if (this.collectBuffer == null) {
					this.collectBuffer = new ByteArrayOutputStream();
				}
				this.outputStream = createOutput(this.collectBuffer);
			}
			if ((this.pendingInput != null) && (this.pendingInput.length > 0)) {
				this.outputStream.write(this.pendingInput, 0, this.pendingInput.length);
				this.pendingInput = null;
			}
			// Closing before toByteArray puts the encoder's trailing bytes into collectBuffer.
			if (param) {
				this.outputStream.flush();
				this.outputStream.close();
				this.outputStream = null;
			}

			emit(this.collectBuffer.toByteArray());

			// The buffer is dropped or reset after emitting, so no byte is emitted twice.
			if (param) {
				this.collectBuffer = null;
			}
			else {
				this.collectBuffer.reset();
			}
		} catch (IOException ex) {
			throw new CodecException(ex);
		}
	}

	/**
	 * The header filter is chosen by mode once per stream. Later calls reuse it and the decoder
	 * built on inputBuffer.
	 */
	public void decode() throws CodecException {
		try {
			if (this.inputBuffer == null) {
				this.inputBuffer = new BufferInputStream();
			}
			if (this.filter == null) {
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
				// pendingInput must be non-null until the header is complete. The returned index
				// is where data after the header starts.
				int local = this.filter.consume(this.pendingInput, 0, this.pendingInput.length);
				if (!this.filter.isComplete()) {
					this.pendingInput = null;
					return;
				}

				this.inputBuffer.appendRange(this.pendingInput, local, this.pendingInput.length);
				this.pendingInput = null;
			}

			if ((this.pendingInput != null) && (this.pendingInput.length > 0)) {
				this.inputBuffer.append(this.pendingInput);
				this.pendingInput = null;
			}

			if (this.inputStream == null) {
				this.inputStream = createInput(this.inputBuffer);
				this.inputStream.setStreaming(true);
				this.inputStream.setAllowPartial(true);
			}

			// Data is read in 1 MiB chunks, and each chunk is emitted as its own copy.
			byte[] local = new byte[1048576]; 
			
			for (;;) {
				// Stops when the decoder has nothing available, so partial input waits for the
				// next decode call.
				if (this.inputStream.available() <= 0) {
					break;
				}
				int param = this.inputStream.read(local, 0, local.length);
				if (param <= 0) {
					break;
				}
				emitRange(local, 0, param);
			}
			this.inputBuffer.compact();
		}
		catch (IOException ex) {
			throw new CodecException(ex);
		}
	}

	public void setInput(byte[] param) {
		this.pendingInput = param;
	}

	private void emit(byte[] param) {
		if ((param != null) && (param.length > 0)) {
			if (this.collecting) {
				this.hasher.append(param);
			}
			if (this.listener != null) {
				this.listener.onEncoded(param);
			}
		}
	}

	private void emitRange(byte[] param, int offset, int length) {
		if ((param != null) && (param.length > 0) && (length > 0)) {
			byte[] local = new byte[length];
			System.arraycopy(param, offset, local, 0, length);
			if (this.collecting) {
				this.hasher.append(local);
			}
			if (this.listener != null) {
				this.listener.onDecoded(local);
			}
		}
	}

	public byte[] getResult() {
		return this.hasher.toByteArray();
	}

	/**
	 * collecting is on only for this call and is switched off even when finish throws.
	 */
	public void encodeAll() {
		try {
			this.collecting = true;
			this.hasher.clear();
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
