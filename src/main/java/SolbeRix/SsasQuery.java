package SolbeRix;

import java.io.PrintStream;

/**
 * The start: runs one statement on an SSAS server and prints the result.
 * java SolbeRix.SsasQuery "URL=http://127.0.0.1:port/xmla;AuthScheme=NONE" "SELECT ..." [name=value ...]
 * Opens an SsasConnection, parses the statement, hands a statement on a sys_* table to
 * SsasMetadataProvider and any other to the command createCommand makes, and prints the column
 * names, then each row, tab-separated. The optional name=value arguments are the parameters
 * (@name, or ?, in order). An error prints its message and exits with 1.
 */
public class SsasQuery {
	public static void main(String[] args) {
		try {
			run(args, System.out);
		} catch (Exception e) {
			System.err.println(StringUtil.messageOf(e));
			System.exit(1);
		}
	}

	public static void run(String[] args, PrintStream out) throws Exception {
		if (args.length < 2)
			throw new OlapException("400", "Usage: SsasQuery <connection string> <statement> [name=value ...]");
		SsasConnection connection = new SsasConnection(args[0]);
		try {
			ParameterCollection parameters = new ParameterCollection();
			for (int i = 2; i < args.length; i++) {
				int eq = args[i].indexOf('=');
				parameters.add(eq < 0 ? args[i] : args[i].substring(0, eq), eq < 0 ? null : args[i].substring(eq + 1));
			}
			// With UseMDX=true the text is MDX and goes to the server unparsed.
			Statement statement = connection.isPassthrough() ? null : SqlParser.parse(args[1], parameters);
			Request request = new Request(statement, args[1]);
			SsasMetadataProvider provider = new SsasMetadataProvider(connection);
			TableReference source = statement == null ? null : ((QueryDefinition)statement).getSource();
			String table = source == null ? null : source.getName();
			ResultSet result = table != null && table.toLowerCase().startsWith("sys_")
				? provider.execute(request, parameters, 0)
				: statement instanceof DeleteStatement ? DmlCommand.create(connection, (QueryDefinition)statement).execute()
				: statement instanceof SelectStatement ? QueryExecutor.run(connection, (SqlStatement)statement)
				: ((SsasCommand)provider.createCommand(request)).execute(connection);
			print(result, out);
		} finally {
			connection.close();
		}
	}

	private static void print(ResultSet result, PrintStream out) throws Exception {
		ColumnInfo[] columns = result.getColumns();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < columns.length; i++)
			line.append(i > 0 ? "\t" : "").append(columns[i].getName());
		out.println(line);
		while (result.next()) {
			line.setLength(0);
			for (int i = 0; i < columns.length; i++) {
				Object value = result.getValue(i);
				line.append(i > 0 ? "\t" : "").append(value == null ? "" : value);
			}
			out.println(line);
		}
		result.close();
	}
}
