/*
 * An ALTER TABLE action of kind RENAME_COLUMN that holds two column references, the column as it
 * is named now and as it will be named.
 */
package SolbeRix;

public class RenameColumnAction extends AlterTableAction {
    private final ColumnReference oldColumn;
    private final ColumnReference newColumn;

    public RenameColumnAction(ColumnReference oldColumn, ColumnReference newColumn) {
        // The base gets an empty expression list because the two columns are kept in this class's
        // own fields.
        super(AlterActionType.RENAME_COLUMN, new ExpressionList(), false);
        this.oldColumn = oldColumn;
        this.newColumn = newColumn;
    }

    public ColumnReference getOldColumn() {
        return oldColumn;
    }

    public ColumnReference getNewColumn() {
        return newColumn;
    }
}
