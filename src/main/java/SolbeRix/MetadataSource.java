package SolbeRix;

/** Gives the columns of a table as a connection's metadata knows them. */
public interface MetadataSource {
    ColumnInfo[] getTableColumns(String catalog, String schema, String table) throws Exception;
}
