package SolbeRix;

/** The * of a select list, or t.* for one table. */
public class AllColumnsReference extends ColumnReference {
	public AllColumnsReference(TableSource table) {
		super(table, "*", null, null, false);
	}
}
