/*
 * Receiver for decoded results: producers push strings, properties, raw bytes, labels, attributes,
 * flag sets, file entries with digest strings and signed data, and then call flush. No method
 * returns a value or declares a checked exception, so an implementation can signal failure only
 * through unchecked exceptions.
 */
package SolbeRix;

public interface ResultSink {

	public void writeString(int type, String value);
	
	public void writeProperty(String key, int length, String format);

	public void writeBytes(int length, byte[] buffer, boolean text);

	public void writeNamedString(int type, String value);

	public void writeLabel(int length, String labelName);

	public void writeAttribute(String name, String value);

	public void flush();

	public void writeFlags(String value, boolean[] flags);

	public void writeEntry(String shortFileName, String rmd160, String sha1, String sha256, String md5, boolean encrypted);

	public void writeSignedData(byte[] buffer, String rmd160, String sha1, String sha256, boolean[] otherDigests);

	public void writeText(String text);
	
}
