/*
 * Callback interface that receives a protocol stream as events: blocks opened and closed per file
 * type, then text, counted, flag, header, byte-range, record, row and configuration values, plus
 * errors, warnings and notes that each carry a numeric code.
 */
package SolbeRix;

public interface ProtocolListener extends EventSink {
    public void startBlock(int fileType);
    public void writeText(String key, String value);
    public void writeCounted(String key, int count, String value);
    public void writeFlags(String key, boolean[] values);
    public void writeTriple(int fileType, String s0, String s1);
    public void writeHeader(String header, String value);
    public void writeBytes(int fileType, long offset, int length, byte[] bytes);
    public void endBlock(int fileType);
    public void writeRecord(String type, int level, String value);
    public void writeRow(int fileType, String xsi, String xsd, String data, String s0, String s1, String s2, String cbi, String cbo, String dsi);
    public void writeConfig(String serverName, String serverDeployHandler, String serverVersion, String encoding, String cbi, boolean closedClientError);
    public void logError(int code, String value);
    public void logWarning(int code, String value);
    public void logNote(int code, String value);
}
