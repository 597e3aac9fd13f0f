package SolbeRix;

/** Makes the empty rows the metadata provider fills by name. */
class RowFactory {
	static Row createRow() {
		return new Row();
	}
}
