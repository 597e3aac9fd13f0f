package SolbeRix;

/** A Command under the name QuerySource.open takes. */
public class QueryOperation extends Command {
    public QueryOperation(SqlStatement statement) {
        super(statement);
    }
}
