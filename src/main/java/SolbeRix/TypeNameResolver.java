package SolbeRix;

/** Gives the type name a connection reports for a column: its own type name, if it has one. */
class TypeNameResolver {
	String getTypeName(ColumnInfo column) {
		return column.getTypeName();
	}
}
