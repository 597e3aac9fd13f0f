package SolbeRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The metadata of an SSAS server as tables: each catalog (SSAS database) has one schema, Model,
 * whose tables are the catalog's cubes; a cube's columns are its measures and levels as
 * CatalogColumnsReader names them. Everything is read through Discover requests.
 */
public class SsasCatalog {
	public static final String SCHEMA = "Model";

	private final SsasConnection connection;

	public SsasCatalog(SsasConnection connection) {
		this.connection = connection;
	}

	public CatalogInfo[] getCatalogs() throws OlapException {
		List<CatalogInfo> catalogs = new ArrayList<CatalogInfo>();
		for (Row row : connection.discover("DBSCHEMA_CATALOGS", new HashMap<String, String>())) {
			Map<String, String> attributes = new HashMap<String, String>();
			for (Object name : row.getColumnMap().keySet())
				attributes.put((String)name, row.get((String)name));
			catalogs.add(new CatalogInfo(row.get("CATALOG_NAME"), attributes));
		}
		return catalogs.toArray(new CatalogInfo[0]);
	}

	/** The Model schema of the catalog, or of every catalog when catalog is null. */
	public CatalogSchemaInfo[] getSchemas(String catalog) throws OlapException {
		List<CatalogSchemaInfo> schemas = new ArrayList<CatalogSchemaInfo>();
		for (CatalogInfo c : getCatalogs()) {
			if (catalog == null || catalog.equalsIgnoreCase(c.getName()))
				schemas.add(new CatalogSchemaInfo(c.getName(), SCHEMA));
		}
		return schemas.toArray(new CatalogSchemaInfo[0]);
	}

	/** The cubes, as read-only tables of type TABLE, narrowed by catalog, schema, exact name and types when given. */
	public TableCollection getTables(String catalog, String schema, String table, String[] types) throws OlapException {
		TableCollection tables = new TableCollection();
		if ((schema != null && !schema.equalsIgnoreCase(SCHEMA)) || (types != null && StringUtil.indexOf(types, "TABLE") < 0))
			return tables;
		Map<String, String> restrictions = new HashMap<String, String>();
		restrictions.put(SoapConstants.CATALOG_PARAM, catalog);
		restrictions.put(SoapConstants.CUBE_PARAM, table);
		for (Row row : connection.discover("MDSCHEMA_CUBES", restrictions))
			tables.add(new TableInfo(row.get("CATALOG_NAME"), SCHEMA, row.get("CUBE_NAME"), "TABLE", row.get("DESCRIPTION"), null, false, Map.of("IsUpdateable", "false")));
		return tables;
	}

	/** The columns of a cube, or of every cube the catalog and schema hold when table is null. */
	public ColumnInfo[] getColumns(String catalog, String schema, String table) throws OlapException {
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		if (table == null) {
			TableCollection tables = getTables(catalog, schema, null, null);
			for (int i = 0; i < tables.size(); i++)
				for (ColumnInfo c : getColumns(tables.get(i).getCatalog(), schema, tables.get(i).getName()))
					columns.add(c);
			return columns.toArray(new ColumnInfo[0]);
		}
		if (schema != null && !schema.equalsIgnoreCase(SCHEMA))
			return new ColumnInfo[0];
		int ordinal = 0;
		for (LinkedHashMap<String, Object> row : connection.readColumns(catalog, table)) {
			java.util.Hashtable<String, String> attributes = new java.util.Hashtable<String, String>();
			for (Map.Entry<String, Object> e : row.entrySet())
				if (e.getKey().startsWith("other:") && e.getValue() != null)
					attributes.put(e.getKey(), e.getValue().toString());
			String typeName = (String)row.get("DataTypeName");
			int size = StringUtil.isNullOrEmpty((String)row.get("ColumnSize")) ? -1 : Integer.parseInt((String)row.get("ColumnSize"));
			int scale = row.get("NumericScale") == null ? -1 : Integer.parseInt((String)row.get("NumericScale"));
			String name = (String)row.get("ColumnName");
			columns.add(ColumnInfo.create(null, ordinal++, (String)row.get("CatalogName"), SCHEMA, (String)row.get("TableName"),
					(String)row.get("TableName"), name, name, DataTypeNames.toSqlType(typeName), typeName, size,
					"string".equals(typeName) ? -1 : size, scale, true, true, false, false, false, null, null, null, attributes));
		}
		return columns.toArray(new ColumnInfo[0]);
	}
}
