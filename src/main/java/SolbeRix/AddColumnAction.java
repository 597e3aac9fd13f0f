package SolbeRix;

public class AddColumnAction extends AlterTableAction {
    /**
     * @param ifNotExists IF NOT EXISTS was given
     * @param first the column goes first
     */
    public AddColumnAction(ExpressionList columns, boolean ifNotExists, boolean first) {
        super(AlterActionType.ADD_COLUMN, columns, ifNotExists);
    }
}
