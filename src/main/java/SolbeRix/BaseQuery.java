package SolbeRix;

/**
 * A query run over a connection: validate, prepare, execute.
 */
public class BaseQuery {
    protected DataConnection connection;
    protected QueryDefinition query;
    protected QueryOptions request;
    protected Object context;
    protected boolean metadataOnly;
    protected TableReference table;
    protected Object scope;
    /** Nesting level: 0 for the user's statement, 1 for the queries run on its behalf. */
    protected int level;

    /**
     * Bit 2: the query reads a table, so it needs an open connection.
     */
    public int getFlags() {
        TableReference source = query == null ? null : query.getSource();
        return source != null && source.getName() != null && !source.getName().isEmpty() ? 2 : 0;
    }

    public void checkState() throws Exception {
        if (query == null) {
            throw new OlapException("BaseQuery", "No query has been set.");
        }
    }

    public void setQuery(QueryDefinition aQueryDefinition) throws Exception {
        query = aQueryDefinition;
    }

    public void setConnection(DataConnection connection) {
        this.connection = connection;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Takes the source table from the query. */
    public void init() throws Exception {
        checkState();
        table = query.getSource();
    }

    protected void validate() throws Exception {
    }

    protected void prepare() throws Exception {
        init();
    }

    protected ResultSet execute() throws Exception {
        throw new OlapException("BaseQuery", "This query gives no rows.");
    }
}
