/*
 * An ALTER COLUMN action on the given columns; its flag is always false.
 */
package SolbeRix;

public class AlterColumnAction extends AlterTableAction {
    public AlterColumnAction(ExpressionList columns) {
        super(AlterActionType.ALTER_COLUMN, columns, false);
    }
}
