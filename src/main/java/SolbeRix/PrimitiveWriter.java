/*
 * Contract for writing primitive numbers, raw bytes and encoded text to an output. The byte layout
 * of each value is left to the implementation, and every method may throw IOException.
 */
package SolbeRix;

import java.io.IOException;
import java.nio.charset.Charset;

/** Writes primitive values to an underlying output. */
public interface PrimitiveWriter {

	public void writeInt(int value) throws IOException;

	/**
	 * writeShort, writeByte and writeChar take an int, so narrowing to the written width is left
	 * to the implementation.
	 */
	public void writeShort(int value) throws IOException;

	public void writeByte(int value) throws IOException;

	public void writeChar(int value) throws IOException;

	public void writeVarLong(long value) throws IOException;

	public void writeFloat(float value) throws IOException;

	public void writeDouble(double value) throws IOException;

	public void writeVarInt(int value) throws IOException;

	public void writeBits(int value) throws IOException;

	public void writeSize(int value) throws IOException;

	public void writeLong(long value) throws IOException;

	public void writeHalf(float value) throws IOException;

	public void writeScaled(double value) throws IOException;

	public void writeBytes(byte[] bytes) throws IOException;

	
	public int encodeString(String text, Charset charset) throws IOException;
}
