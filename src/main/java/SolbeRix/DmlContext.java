package SolbeRix;

/**
 * What a DML command works on: the statement and the target table's metadata (null when the
 * table is unknown).
 */
public class DmlContext {
    private final SqlStatement statement;
    private final DmlMetadata metadata;

    public DmlContext(SqlStatement statement, DmlMetadata metadata) {
        this.statement = statement;
        this.metadata = metadata;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public DmlMetadata getMetadata() {
        return metadata;
    }

    /**
     * The context of a statement on the connection: the metadata holds the table's columns when
     * the catalog knows the table.
     */
    public static DmlContext create(DataConnection connection, QueryDefinition statement) throws Exception {
        TableReference t = statement.getSource();
        ColumnInfo[] columns = t == null ? null : connection.getTableCatalog().getColumns(t.getCatalog(), t.getSchema(), t.getName());
        return new DmlContext(statement, columns == null || columns.length == 0 ? null : new DmlMetadata(new DmlSource(t)));
    }
}
