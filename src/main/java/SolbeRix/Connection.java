package SolbeRix;

/** A connection a provider works on; getColumns(catalog, schema, table) gives a table's columns. */
public interface Connection {
	ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
