package SolbeRix;

/**
 * A statement handed to a provider: getStatement() is the parsed statement (null when the text
 * is not parsed, as an MDX statement with UseMDX=true), getText() the text as given.
 */
public class Request {
	private final Statement statement;
	private final String text;

	public Request(Statement statement) {
		this(statement, statement == null ? null : statement.toSql());
	}

	public Request(Statement statement, String text) {
		this.statement = statement;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public Statement getStatement() {
		return statement;
	}
}
