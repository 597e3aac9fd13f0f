package SolbeRix;

/** The columns of a table as its key lookup gives them; isKeyColumn(i) tells whether column i is a key. */
public class NonBlankColumnCollection extends ColumnCollection {
	public NonBlankColumnCollection(ColumnInfo[] columns) {
		super(columns);
	}

	public boolean isKeyColumn(int index) {
		return getColumn(index).isKey();
	}
}
