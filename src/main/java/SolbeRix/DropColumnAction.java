/*
 * An ALTER TABLE action of type DROP_COLUMN over the given columns, with ifExists passed on.
 */
package SolbeRix;

public class DropColumnAction extends AlterTableAction {
    public DropColumnAction(ExpressionList columns, boolean ifExists) {
        super(AlterActionType.DROP_COLUMN, columns, ifExists);
    }
}
