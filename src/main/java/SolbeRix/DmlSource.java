package SolbeRix;

/** The table a DML statement changes. */
public class DmlSource {
    private final TableName table;

    public DmlSource(TableName table) {
        this.table = table;
    }

    public TableName getTableName() {
        return table;
    }
}
