package SolbeRix;

/** Something that runs an operation and gives its rows; Catalog is one. */
public interface QuerySource {
    ResultSet open(QueryOperation operation, ExecutionOptions options, int quirks) throws Exception;
}
