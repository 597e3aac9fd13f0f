package SolbeRix;

import java.util.Hashtable;

/** The sys_* table a SELECT reads and its column layout. */
class SysTableDataSource {
	private final String table;
	private final Hashtable<String, ColumnCollection> layouts;

	SysTableDataSource(SsasConnection connection, SysTableBinder binder, String catalog, String schema, String table,
			Hashtable<String, ColumnCollection> layouts) {
		this.table = table;
		this.layouts = layouts;
	}

	/** The layout of the table, or null when none was registered. */
	ColumnCollection getColumns() {
		return table == null ? null : layouts.get(table.toLowerCase());
	}
}
