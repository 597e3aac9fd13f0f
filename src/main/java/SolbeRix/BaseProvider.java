package SolbeRix;

/** The base of a driver's provider: the connection it was made with (may be null) and its context. */
public abstract class BaseProvider {
	protected Connection baseConnection;
	protected Object context;

	protected BaseProvider(Connection connection, Object context) {
		this.baseConnection = connection;
		this.context = context;
	}

	public abstract void setConnection(Connection connection);

	public abstract Connection getConnection();

	public abstract Command createCommand(Request request) throws Exception;

	public abstract SessionInfo getSessionInfo();
}
