package SolbeRix;

/** Answers SELECTs on a driver's metadata tables and makes the command for other statements. */
public interface MetadataProvider {
	void setConnection(Connection connection);

	Connection getConnection();

	Command createCommand(Request request) throws Exception;

	SessionInfo getSessionInfo();

	ColumnInfo[] getMetadataColumns(String catalog, String schema, String table) throws Exception;

	ResultSet execute(Request request, ParameterCollection parameters, int options) throws Exception;
}
