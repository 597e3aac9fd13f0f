/*
 * An ALTER TABLE action of kind RENAME_TABLE that holds one table name and gives the base an empty
 * expression list.
 */
package SolbeRix;

public class RenameTableAction extends AlterTableAction {
    private final TableName table;

    public RenameTableAction(TableName table) {
        super(AlterActionType.RENAME_TABLE, new ExpressionList(), false);
        this.table = table;
    }

    public TableName getTable() {
        return table;
    }
}
