/*
 * Holds one column-level ALTER TABLE action: its kind, the columns it names and a flag. All three
 * are fixed at construction, and subclasses choose the kind.
 */
package SolbeRix;

/**
 * An ALTER TABLE action on columns.
 */
public class AlterTableAction extends AlterClause {
    private final ExpressionList columns;
    private final AlterActionType action;
    /**
     * Set from the subclass's boolean, for example the IF NOT EXISTS flag of AddColumnAction.
     */
    private final boolean ifExists;

    protected AlterTableAction(AlterActionType action, ExpressionList columns, boolean ifExists) {
        this.action = action;
        this.columns = columns;
        this.ifExists = ifExists;
    }

    public ExpressionList getColumns() {
        return columns;
    }

    public AlterActionType getAction() {
        return action;
    }

    public boolean isIfExists() {
        return ifExists;
    }
}
