/*
 * Answers SELECT queries against a fixed set of system tables, such as sys_tables,
 * sys_tablecolumns, sys_keycolumns and sys_sqlinfo, by turning the connection's metadata calls and
 * the settings into rows. For each table, getMetadataColumns supplies a column schema that is
 * built once into a static list under LOCK and copied out on every call. execute rejects anything
 * but a SELECT, binds the statement to that schema, and reads exact values and LIKE patterns for
 * catalog, schema, table and column from the WHERE clause. It stores the patterns in per-instance
 * filter fields, then dispatches on the table name to a row builder. The row builders fetch with
 * the exact values and then reapply the stored patterns, so the filter fields must be set by the
 * same execute call before any builder runs. Extra output columns can be configured through
 * settings; they are parsed once into static CustomColumn lists that both the schemas and the row
 * builders read.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The provider keeps no per-query state apart from the four filter fields, and every schema,
 * custom column list and index map it builds is static and shared by all instances.
 */
public class SsasMetadataProvider extends BaseProvider implements MetadataProvider {

	/**
	 * Guards the lazy build of every static column list and the custom column lists loaded
	 * alongside them. Each get...Columns method tests its list for null and fills it inside
	 * synchronized(LOCK), so two threads can't build the same schema at once. Later calls only
	 * copy the finished list out.
	 */
	private static Object LOCK = new Object();
	
	/**
	 * Each schema list stays null until its getter first runs. It then holds that table's
	 * ColumnInfo objects in ordinal order for the life of the class, shared by every provider
	 * instance.
	 */
	private static List<ColumnInfo> catalogColumns;
	private static List<ColumnInfo> schemaColumns;
	private static List<ColumnInfo> tablesViewsColumns;
	/**
	 * Backs sys_tables. The similarly named tableColumns below backs sys_tablecolumns, so the two
	 * must not be swapped when editing the getters.
	 */
	private static List<ColumnInfo> tableColumns2;
	private static List<ColumnInfo> viewsColumns;
	private static List<ColumnInfo> tableColumns;
	private static List<ColumnInfo> viewColumns;
	private static List<ColumnInfo> procedureColumns;
	private static List<ColumnInfo> procedureParameterColumns;
	private static List<ColumnInfo> keyColumns;
	private static List<ColumnInfo> foreignKeyColumns;
	private static List<ColumnInfo> connectionPropColumns;
	private static List<ColumnInfo> sqlInfoColumns;
	private static List<ColumnInfo> queryStatColumns;
	private static List<ColumnInfo> syncStatusColumns;
	private static List<ColumnInfo> optionColumns;
	private static List<ColumnInfo> informationColumns;
	private static List<ColumnInfo> identityColumns;
	private static List<ColumnInfo> indexColumns;
	/**
	 * Maps each lowercased sys_tablesviews column name to its position. getTablesViewsColumns
	 * fills it, and getTablesViewsRows hands it to RowValues, so the schema getter must have run
	 * before those rows are built. execute reaches it through getMetadataColumns when the query
	 * names the table.
	 */
	private static HashMap columnIndexMap;

	/**
	 * Each custom list holds configured extra output columns, each a name plus the attribute key
	 * to read. A list stays null until its load helper runs and then never becomes null again,
	 * though it may be empty.
	 */
	private static List<CustomColumn> customColumns;
	private static List<CustomColumn> customViewColumns;
	private static List<CustomColumn> customTables;
	private static List<CustomColumn> customViews;
	/**
	 * Set from loadCustomTablesViews when the sys_tablesviews schema is built. It holds all custom
	 * table entries followed by all custom view entries, the order getTablesViewsRows also appends
	 * values in.
	 */
	private static List<CustomColumn> customTablesViews;
	private static List<CustomColumn> customCatalogs;

	/**
	 * The key-type codes used by execute and the row builders: plain columns, primary and foreign
	 * key columns together, primary key only, foreign key through getKeyRows, imported foreign
	 * keys and exported ones.
	 */
	private static final int KEY_TYPE_COLUMNS = 1;
	private static final int KEY_TYPE_KEYS = 2;
	private static final int KEY_TYPE_PRIMARY = 3;
	private static final int KEY_TYPE_FOREIGN = 4;
	private static final int KEY_TYPE_IMPORTED = 5;
	private static final int KEY_TYPE_EXPORTED = 6;
	private static String FK_NAME_FORMAT = "FK_{0}_{1}_REF_{2}_{3}";

	/**
	 * Filter text that execute takes from the WHERE clause for schema, table and column. The row
	 * builders read these fields again after fetching to reapply them with LIKE. Every execute
	 * overwrites the first three, so their values always belong to the most recent call.
	 */
	private String schemaFilter;
	private String tableFilter;
	private String columnFilter;
	/**
	 * Set only by the two procedure branches of execute, just before getProcedureRows or
	 * getProcedureParameterRows reads it.
	 */
	private String procedureFilter;
	
	/**
	 * Holds the connection only when it is an SsasConnection. Nearly every method below calls it
	 * without a null check, so the provider needs one before execute or getMetadataColumns is
	 * used.
	 */
	private SsasConnection connection;
	/**
	 * Taken once in the constructor. setConnection doesn't refresh it, so a later connection keeps
	 * the first connection's resolver. getColumnRows accepts null here and then falls back to
	 * DataTypeNames.
	 */
	private TypeNameResolver typeResolver;

	/**
	 * Passes the connection and null on to BaseProvider and keeps it here only when it is an
	 * SsasConnection. loadCustomColumns calls this constructor with null only to make CustomColumn
	 * objects, which leaves both fields null.
	 */
	public SsasMetadataProvider(Connection connection) {
		super(connection, null);
		if (connection instanceof SsasConnection)
		{
			this.connection = (SsasConnection)connection;
			this.typeResolver = this.connection.getTypeNameResolver();
		}
	}

	/**
	 * Replaces the held connection only when the argument is an SsasConnection. Any other
	 * argument, null included, leaves the current connection and the resolver as they were.
	 */
	@Override
	public void setConnection(Connection connection) {
		if (connection instanceof SsasConnection)
		{
			this.connection = (SsasConnection)connection;
		}
	}

	/**
	 * Each call returns a new SsasCommand built from the request alone. None of this provider's
	 * cached schemas or filter fields are passed to it.
	 */
	@Override
	public Command createCommand(Request request) throws Exception {
		return new SsasCommand(request);
	}
	
	@Override
	public Connection getConnection()
	{
		return this.connection;
	}
	
	/**
	 * Delegates straight to the held connection, so a provider built with another connection type
	 * has nothing to delegate to here.
	 */
	@Override
	public SessionInfo getSessionInfo() {
		return connection.getSessionInfo();
	}
	
	/**
	 * Maps a system table name, ignoring case, to its cached schema. The catalog and schema
	 * arguments take no part in the choice. sys_connection_props and sys_connection_properties
	 * share one schema, and an unknown name throws OlapException with the name formatted into the
	 * message.
	 */
	@Override
	public ColumnInfo[] getMetadataColumns(String catalog, String schema, String metadata) throws Exception {
		ColumnCollection columns;
		if (StringUtils.equalsIgnoreCase("sys_catalogs", metadata)) {
			columns = getCatalogColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_schemas", metadata)) {
			columns = getSchemaColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_tables", metadata)) {
			columns = getTablesColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_views", metadata)) {
			columns =  getViewsColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_tablesviews", metadata)) {
			columns = getTablesViewsColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_tablecolumns", metadata)) {
			columns =  getTableColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_viewcolumns", metadata)) {
			columns = getViewColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_procedures", metadata)) {
			columns = getProcedureColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_procedureparameters", metadata)) {
			columns = getProcedureParameterColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_keycolumns", metadata)) {
			columns = getKeyColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_foreignkeys", metadata)) {
			columns = getForeignKeyColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_connection_props", metadata) || StringUtils.equalsIgnoreCase("sys_connection_properties", metadata)) {
			columns = getConnectionPropColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_sqlinfo", metadata)) {
			columns = getSqlInfoColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_querystats", metadata)) {
			columns = getQueryStatColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_syncstatus", metadata)) {
			columns = getSyncStatusColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_identity", metadata)) {
			columns = getIdentityColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_indexes", metadata)) {
			columns = getIndexColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_options", metadata)) {
			columns = getOptionColumns();
		} else if (StringUtils.equalsIgnoreCase("sys_information", metadata)) {
			columns = getInformationColumns();
		} else {
			throw new OlapException("", Messages.format("The table [{0}] does not exist.", new Object[]{metadata}));
		}
		// Each getter wraps a fresh array in a new ColumnCollection, so callers don't share the
		// collection object. The ColumnInfo objects inside it are still the cached shared ones.
		return columns.toArray();
	}

	/**
	 * Runs one SELECT against a system table. It binds the statement, reads values and patterns
	 * from the WHERE clause, and dispatches on the table name to a row builder. The parameters
	 * supply values for parameter markers in the WHERE, and options can ask for the schema only.
	 */
	@Override
	public ResultSet execute(Request request, ParameterCollection parameters, int options)
	throws Exception {
		Statement statement = request.getStatement();
		// Any statement without a select query is refused with error code 400 before the table
		// name is read or anything is fetched.
		if (statement.getSelectQuery() == null) {
			throw ErrorBuilder.create(400,
				Messages.get("Only SELECT queries can be executed on metadata tables."));
		}
		SelectQuery query = statement.getSelectQuery();
		TableReference tableRef = query.getTable();
		// Keyed by the lowercased query table name. The binder and the data source resolve the
		// statement's column references against this map.
		Hashtable tableColumns = new Hashtable();
		// With no table reference, or one with an empty name, the schema lookup, binding and data
		// source are all skipped. An unknown name still throws from getMetadataColumns here,
		// before any rows are built.
		if (tableRef != null && !(StringUtils.isNullOrEmpty(tableRef.getName()))) {
			ColumnInfo[] columnInfos = getMetadataColumns(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName());

			// The map key comes from query.getTableName(), the same name the dispatch below tests,
			// while the schema was looked up by tableRef.getName().
			if (!(StringUtils.isNullOrEmpty(query.getTableName()))) {
				tableColumns.put(query.getTableName().toLowerCase(), new ColumnCollection(columnInfos));
			}

			// The binder resolves the statement against the schema map. The data source built from
			// the same map and names is attached to the query before any rows are built.
			SysTableBinder binder = new SysTableBinder(connection);
			binder.bind(statement, tableColumns);
			SysTableDataSource dataSource = new SysTableDataSource(connection, binder, tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName(), tableColumns);
			query.setDataSource(dataSource);
		}

		// When RowLimit.isSchemaOnly(options) holds, an empty result with the query's shape is returned
		// before any filter is read or any metadata is fetched.
		if (RowLimit.isSchemaOnly(options)) {
			return new ResultSetImpl(new ArrayList(), query, connection, null);
		}

		String catalog = null;
		String schema = null;
		String table = null;
		Value whereValue = null;
		// Default for every table that doesn't choose its own key type below.
		int keyType = KEY_TYPE_COLUMNS;

		// IsPseudoColumn in the WHERE, parsed with a default of false, tells getColumnRows to list
		// pseudo columns instead of regular ones. The key builders also receive it.
		boolean isPseudo = StringUtils.parseBoolean(getColumnValue(query, "IsPseudoColumn", parameters), false);
		
		// The catalog is always an exact value. The three filter reads that follow pass true as
		// filterLogicalOperator, while getColumnValue passes false.
		catalog = getColumnValue(query, "CatalogName", parameters);
		schemaFilter = resolveColumnValue(query, "SchemaName", parameters, true);
		tableFilter = resolveColumnValue(query, "TableName", parameters, true);
		columnFilter = resolveColumnValue(query, "ColumnName", parameters, true);

		// Shared by all of the isPattern calls in this method, for schema, table, column and
		// procedure names alike.
		StringBuilder stringBuffer = new StringBuilder();
		// When a filter form exists, the value passed to the connection comes from StringUtils.isPattern
		// and the shared buffer, or is null. The filter itself stays in schemaFilter and is
		// applied again after fetching.
		if (schemaFilter == null)
			schema = getColumnValue(query, "SchemaName", parameters);
		else
			schema = StringUtils.isPattern(schemaFilter, stringBuffer) ? null : stringBuffer.toString();
		
		// Same rule as for the schema: with no filter form the plain value is used, otherwise
		// isPattern chooses between null and the buffer's text.
		if (tableFilter == null)
			table = getColumnValue(query, "TableName", parameters);
		else
			table = StringUtils.isPattern(tableFilter, stringBuffer) ? null : stringBuffer.toString();
		
		// Same rule again for the column name. The result goes to getColumnRows and the key
		// builders as the exact column to match.
		String column = null;
		if (columnFilter == null)
			column = getColumnValue(query, "ColumnName", parameters);
		else
			column = StringUtils.isPattern(columnFilter, stringBuffer) ? null : stringBuffer.toString();

		// The whole WHERE is evaluated once here. Below, its value is only tested for null or
		// false; the individual criteria were already read above.
		if (query.getWhere() != null) {
			whereValue = query.getWhere().evaluate();
		}

		List rows = null;
		// Rows are built when there is no WHERE clause, or when the WHERE value is non-null and
		// not equal to false. A WHERE whose evaluate() is null or false returns an empty result without
		// touching the connection.
		if (query.getWhere() == null || (whereValue != null && !whereValue.equals(false))) {
			// The dispatch compares query.getTableName() ignoring case and must list the same
			// names getMetadataColumns accepts. A name with no branch here leaves rows null, which
			// ends as an empty result.
			if (StringUtils.equalsIgnoreCase("sys_catalogs", query.getTableName())) {
				// customCatalogs is loaded only inside getCatalogColumns, which execute has
				// already run through getMetadataColumns for this table.
				rows = getCatalogRows(customCatalogs);
			} else if (StringUtils.equalsIgnoreCase("sys_schemas", query.getTableName())) {
				rows = getSchemaRows(catalog);
			} else if (StringUtils.equalsIgnoreCase("sys_tables", query.getTableName())) {
				// TableType values come from resolveValues, one per matching criterion, or null
				// when the WHERE names no TableType.
				rows = getTableRows(catalog, schema, table, resolveValues(query, "TableType", parameters), this.customTables);
			} else if (StringUtils.equalsIgnoreCase("sys_views", query.getTableName())) {
				rows = getViewRows(catalog, schema, table, this.customViews);
			} else if (StringUtils.equalsIgnoreCase("sys_tablesviews", query.getTableName())) {
				// Unlike sys_tables and sys_views, the custom lists for this table are read inside
				// getTablesViewsRows rather than passed in.
				rows = getTablesViewsRows(catalog, schema, table);
			} else if (StringUtils.equalsIgnoreCase("sys_tablecolumns", query.getTableName())) {
				// IsKey = true narrows the result to key columns (KEY_TYPE_PRIMARY). Otherwise all columns
				// are returned (KEY_TYPE_COLUMNS).
				keyType = StringUtils.parseBoolean(getColumnValue(query, "IsKey", parameters), false) ? KEY_TYPE_PRIMARY : KEY_TYPE_COLUMNS;
				rows = getColumnRows(catalog, schema, table, column, keyType, isPseudo, this.customColumns);
			} else if (StringUtils.equalsIgnoreCase("sys_viewcolumns", query.getTableName())) {
				// Same rule as sys_tablecolumns, but with the custom view column list, so the two
				// tables differ only in which configured extras they add.
				keyType = StringUtils.parseBoolean(getColumnValue(query, "IsKey", parameters), false) ? KEY_TYPE_PRIMARY : KEY_TYPE_COLUMNS;
				rows = getColumnRows(catalog, schema, table, column, keyType, isPseudo, this.customViewColumns);
			} else if (StringUtils.equalsIgnoreCase("sys_indexes", query.getTableName())) {
				rows = getIndexRows(catalog, schema, table);
			} else if (StringUtils.equalsIgnoreCase("sys_procedures", query.getTableName())) {
				// The procedure branches read catalog and schema again as plain values, replacing
				// the pattern-aware schema chosen above. schemaFilter still holds the SchemaName
				// pattern and is reapplied in the row builder.
				catalog = getColumnValue(query, "CatalogName", parameters);
				schema = getColumnValue(query, "SchemaName", parameters);
				String name = getColumnValue(query, "ProcedureName", parameters);
				String type = getColumnValue(query, "ProcedureType", parameters);
				// procedureFilter is stored so the builder can reapply it with LIKE. The name
				// passed to the connection is null when isPattern reports a pattern, and the
				// buffer's text otherwise.
				this.procedureFilter = name;
				rows = getProcedureRows(catalog, schema, StringUtils.isPattern(this.procedureFilter, stringBuffer) ? null : stringBuffer.toString(), type);
			} else if (StringUtils.equalsIgnoreCase("sys_procedureparameters", query.getTableName())) {
				catalog = getColumnValue(query, "CatalogName", parameters);
				schema = getColumnValue(query, "SchemaName", parameters);
				String name = getColumnValue(query, "ProcedureName", parameters);
				// The parameter name is read as a plain value and passed separately from
				// columnFilter. getProcedureParameterRows applies both, each as a LIKE filter on
				// ColumnName.
				String column1 = getColumnValue(query, "ColumnName", parameters);
				this.procedureFilter = name;
				rows = getProcedureParameterRows(catalog, schema, StringUtils.isPattern(this.procedureFilter, stringBuffer) ? null : stringBuffer.toString(), column1);
			} else if (StringUtils.equalsIgnoreCase("sys_keycolumns", query.getTableName())) {
				// IsForeignKey takes precedence over IsKey. When neither is set, keyType stays KEY_TYPE_KEYS
				// and both primary and foreign key rows are returned.
				boolean isForeignKey = StringUtils.parseBoolean(getColumnValue(query, "IsForeignKey", parameters), false);
				keyType = KEY_TYPE_KEYS;
				if (isForeignKey) {
					keyType = KEY_TYPE_FOREIGN;
				} else {
					boolean isKey = StringUtils.parseBoolean(getColumnValue(query, "IsKey", parameters), false);
					if (isKey) {
						keyType = KEY_TYPE_PRIMARY;
					}
				}
				// No custom column list is passed, so key rows never carry configured extra
				// columns.
				rows = getKeyRows(catalog, schema, table, column, keyType, isPseudo, null);
			} else if (StringUtils.equalsIgnoreCase("sys_foreignkeys", query.getTableName())) {
				// Imported keys are the default. Only the text FOREIGNKEY_TYPE_EXPORT, compared
				// ignoring case, switches the result to exported keys.
				keyType = KEY_TYPE_IMPORTED;
				String foreignKeyType = getColumnValue(query, "ForeignKeyType", parameters);
				if (StringUtils.equalsIgnoreCase("FOREIGNKEY_TYPE_EXPORT", foreignKeyType)) {
					// export keys
					keyType = KEY_TYPE_EXPORTED;
				} 
				rows = getForeignKeyRows(catalog, schema, table, column, keyType, isPseudo, null);
			} else if (StringUtils.equalsIgnoreCase("sys_connection_props", query.getTableName()) || StringUtils.equalsIgnoreCase("sys_connection_properties", query.getTableName())) {
				// Starts from the driver's property metadata table and fills its Value cell for
				// each property the connection reports by name.
				PropertyTable propertyTable = SsasDriverInfo.getPropertyMetadata();
				
				// Names the connection reports. A property listed in the metadata but missing from
				// this list keeps whatever Value the table already holds.
				List sessionProperties = connection.getPropertyNames();
				for (int i = 0; i < propertyTable.getRowCount(); i++) {
					String value = StringUtils.nullToEmpty(propertyTable.getRow(i).get("PropertyName"));
					// RTK, OAuthClientId and OAuthClientSecret are skipped by exact name, ignoring
					// case, so their Value is never filled from the connection.
					if (value.equalsIgnoreCase("RTK") || value.equalsIgnoreCase("OAuthClientId") || value.equalsIgnoreCase("OAuthClientSecret") || !sessionProperties.contains(value)) {
						continue;
					}
					// The value is read using the name as spelled in the metadata row.
					value = connection.getProperty(value);
				
					propertyTable.getRow(i).set("Value", value);
				}
				
				// Appends one row per session property whose lowercased name starts with
				// _persist_. A name containing rtk, oauthclientid or oauthclientsecret anywhere is
				// left out.
				for (int i = 0; i < sessionProperties.size(); i++) {
					// The name is lowercased before being checked, stored and passed to
					// connection.getProperty. "_PERSIST_X" therefore appears as "_persist_x".
					String value = ((String)sessionProperties.get(i)).toLowerCase();
					if (!value.startsWith("_persist_") || value.contains("rtk") || value.contains("oauthclientid") || value.contains("oauthclientsecret")) {
						continue;
					}
					// Eleven cells are built and passed with PropertyTable.COLUMNS. The eighth
					// cell is the live value, and the lowercased name is written both first and
					// last.
					List row = new ArrayList();
					row.add(value);
					row.add("This is a session property, used to save information about this connection.");
					row.add("String");
					row.add("");
					row.add("");
					row.add("Session");
					row.add("false");
					row.add(connection.getProperty(value));
					row.add("True");
					row.add("True");
					row.add(value);
					
					propertyTable.addRow((String[])row.toArray(new String[row.size()]), PropertyTable.COLUMNS);
				}
				// endAddRows runs once, after the loop has appended every session row and before
				// getRows is read.
				propertyTable.endAddRows();
				rows = propertyTable.getRows();
			} else if (StringUtils.equalsIgnoreCase("sys_sqlinfo", query.getTableName())) {
				// Only the WHERE filter is passed on; getSqlSupportRows builds every row fresh on
				// each call.
				rows = filterSqlInfoRows(query.getWhere(), connection);
			} else if (StringUtils.equalsIgnoreCase("sys_querystats", query.getTableName())) {
				// Either id may be null when the WHERE doesn't name it, and QueryRegistry.find
				// receives both exactly as read.
				String id = getColumnValue(query, "Id", parameters);
				rows = getQueryStatRows(getColumnValue(query, "ConnectionId", parameters), id);
			} else if (StringUtils.equalsIgnoreCase("sys_syncstatus", query.getTableName())) {
				// The Query column's value is SQL text that getSyncStatusRows parses into a
				// filter.
				rows = getSyncStatusRows(getColumnValue(query, "Query", parameters));
			} else if (StringUtils.equalsIgnoreCase("sys_identity", query.getTableName())) {
				// The rows describe the connection's last batch operation, not the WHERE clause,
				// which only decided whether this branch runs.
				rows = getIdentityRows();
			} else if (StringUtils.equalsIgnoreCase("sys_options", query.getTableName())) {
				// sys_options lists global settings and is narrowed by the same single-comparison
				// rule that sys_sqlinfo uses.
				rows = filterOptionRows(query.getWhere());
			} else if (StringUtils.equalsIgnoreCase("sys_information", query.getTableName())) {
				rows = getInformationRows();
			}
		}

		// rows is still null when the WHERE value was null or false, or when the table name had no
		// branch above.
		if (rows == null) {
			rows = new ArrayList();
		}

		return new ResultSetImpl(rows, query, connection, null);
	}

	/**
	 * Lists each catalog the connection reports with its name and any custom catalog cells. A
	 * failure from getCatalogs is rethrown as OlapException carrying the original message and
	 * cause.
	 */
	private List<Row> getCatalogRows(List<CustomColumn> customCatalogs)
	throws OlapException {
		CatalogInfo[] catalogs = null;
		try {
			catalogs = connection.getCatalogs();
		} catch (Exception e) {
			throw new OlapException("GetSchemas", StringUtils.messageOf(e), e);
		}

		List rows = new ArrayList();
		// A null array yields an empty list rather than an error.
		if (catalogs != null) {
			for (int i = 0; i < catalogs.length; i++) {
				Row row = RowFactory.createRow();
				row.set("CatalogName", catalogs[i].getName());

				// Each custom catalog column is filled from catalogs[i].getAttribute(source) and stored under
				// the custom column's name.
				if (customCatalogs != null) {
					for (CustomColumn customColumn : customCatalogs) {
						row.set(customColumn.name, catalogs[i].getAttribute(customColumn.source));
					}
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Hands the catalog to the connection unchanged, null included. Each row takes its catalog
	 * from the returned schema info rather than from the argument.
	 */
	private List<Row> getSchemaRows(String catalog) throws OlapException {
		CatalogSchemaInfo[] schemas = null;
		try {
			schemas = connection.getSchemas(catalog);
		} catch (Exception e) {
			throw new OlapException("GetCatalogs", StringUtils.messageOf(e), e);
		}

		List rows = new ArrayList();
		if (schemas != null) {
			for (int i = 0; i < schemas.length; i++) {
				Row row = RowFactory.createRow();
				row.set("CatalogName", schemas[i].getCatalog());
				row.set("SchemaName", schemas[i].getSchema());
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Fetches tables with the exact catalog, schema and table values that execute chose, then
	 * narrows them again by the stored LIKE patterns. Custom cells come from the list passed in.
	 */
	private List<Row> getTableRows(String catalog, String schema, String table,
			String[] tableTypes, List<CustomColumn> customColumns)
	throws OlapException {

		TableCollection tables = null;
		TableOptions options = new TableOptions();
		
		// expandCatalogSchemas comes from the connection's settings, while sortTables comes from
		// the global settings. Both default to true when unset.
		options.expandCatalogSchemas = this.connection.getBooleanSetting(SetupKey.ExpandCatalogSchemas, true);
		options.b = false;
		options.sortTables = Settings.global.getBooleanSetting(SetupKey.SortTables, true);
		
		try {
			// The mere presence of a CustomizedTableTypes setting routes the fetch through
			// getTablesOfCustomizedTypes with the same arguments; otherwise getTables is used.
			if (Settings.global.getStringSetting(SetupKey.CustomizedTableTypes, null) != null)
				tables = connection.getTablesOfCustomizedTypes(catalog, schema, table, tableTypes, options);
			else
				tables = connection.getTables(catalog, schema, table, tableTypes, options);
		}
		catch (Exception e) {
			// Any failure becomes an OlapException with an empty label, keeping the original
			// message and cause.
			throw new OlapException("", StringUtils.messageOf(e), e);
		}

		// A stored filter is applied after fetching, on SchemaName and TableName, only when
		// StringUtils.isPattern accepts it without a buffer.
		if (StringUtils.isPattern(this.schemaFilter, (StringBuilder) null) != false && this.schemaFilter != null) {
			tables.filter(InfoCollection.LIKE, this.schemaFilter, "SchemaName");
		}

		// The table pattern goes through the same test as the schema pattern. Both narrow the same
		// collection in place, so a table must match both to remain.
		if (StringUtils.isPattern(this.tableFilter, (StringBuilder) null) != false && this.tableFilter != null) {
			tables.filter(InfoCollection.LIKE, this.tableFilter, "TableName");
		}

		List rows = new ArrayList();
		for (int i = 0; i < tables.size(); i++) {
			Row row = RowFactory.createRow();
			TableInfo tableInfo = tables.get(i);
			row.set("CatalogName", tableInfo.getCatalog());
			row.set("SchemaName", tableInfo.getSchema());
			row.set("TableName", tableInfo.getName());
			row.set("TableType", tableInfo.getType());
			row.set("Description", tableInfo.getDescription());

			// Each configured column is filled from tableInfo.getAttribute(source). An info object
			// without that attribute gives whatever getAttribute returns, written as is.
			if (customColumns != null) {
				for (CustomColumn customColumn : customColumns) {
					row.set(customColumn.name, tableInfo.getAttribute(customColumn.source));
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Reports the outcome of the connection's last batch operation, one row per record. No batch
	 * result gives an empty list without touching the table metadata.
	 */
	private List<Row> getIdentityRows()
	throws Exception {
		BatchResult batchResult = connection.getLastBatchResult();
		List rows = new ArrayList();

		if (batchResult != null) {
			// The Id column is the table's first key column, found by getIdColumnName. It is empty
			// when the table has none or the lookup fails.
			String idColumnName = getIdColumnName(batchResult.getTable(), connection);
			List batchRows = batchResult.getRows();
			String batchType = batchResult.getType();
			Statement statement = batchResult.getStatement();

			// UNKNOWN stays when there is no statement or its operation is none of the four listed
			// below.
			String operation = "UNKNOWN";
			if (statement != null) {
				if (statement.getOperation() == Operation.INSERT)
					operation = "INSERTED";
				else if (statement.getOperation() == Operation.UPDATE)
					operation = "UPDATED";
				else if (statement.getOperation() == Operation.DELETE)
					operation = "DELETED";
				else if (statement.getOperation() == Operation.UPSERT)
					operation = "UPSERTED";
			}
			
			// Batch rows held in memory are used first. Only when the batch result has none is the
			// LastResultInfo result set read instead.
			if (batchRows != null) {
				for (int i = 0; i < batchRows.size(); i++) {
					Row batchRow = (Row)batchRows.get(i);

					Row row = RowFactory.createRow();
					// With no key column name, the batch row's own Id cell is copied.
					row.set("Id", batchRow.get(StringUtils.isNullOrEmpty(idColumnName) ? "Id" : idColumnName));
					row.set("Batch", batchType);
					row.set("Operation", operation);

					// A Success cell that is missing or not parseable counts as false, so such a
					// row gets a Message whenever it has an error text.
					boolean success = StringUtils.parseBoolean(batchRow.get("Success"), false);
					if (!success) {
						String errorMessage = batchRow.get("ErrorMessage");
						String statusCode = batchRow.get("ErrorStatusCode");
						if (!StringUtils.isNullOrEmpty(errorMessage)) {
							// Example: status 404 with message not found gives 404:not found. An
							// empty status code gives FAILED and drops the text, and an empty
							// error message writes no Message at all.
							row.set("Message", StringUtils.isNullOrEmpty(statusCode) ? "FAILED" : statusCode + ":" + errorMessage);
						}
					}
					rows.add(row);
				}
			} else {
				ResultInfoProvider resultInfoProvider = connection.getResultInfoProvider();

				ResultSet resultSet = null;
				ColumnCollection columns;
				try {
					// If LastResultInfo can't be opened or its columns can't be read, the still
					// empty list is returned without an error.
					resultSet = resultInfoProvider.getResultSet("LastResultInfo");
					columns = new ColumnCollection(resultSet.getColumns());
				} catch (Exception e) {
					return rows;
				}

				try {
					// Column positions are looked up once by name. The id position is -1 when
					// there is no key column name, and then no Id cell is written.
					int successIndex = columns.indexOf("Success", null);
					int statusCodeIndex = columns.indexOf("ErrorStatusCode", null);
					int errorMessageIndex = columns.indexOf("ErrorMessage", null);
					int idColumnIndex = StringUtils.isNullOrEmpty(idColumnName) ? -1 : columns.indexOf(idColumnName, null);

					// Reading stops at the first false from resultSet.next(). Each row copies Batch
					// and Operation from the batch result.
					do {
						if (!resultSet.next())
							break;
						Row row = RowFactory.createRow();
						if (idColumnIndex > -1)
							row.set("Id", (String)resultSet.getValue(idColumnIndex, 12));
						row.set("Batch", batchType);
						row.set("Operation", operation);

						// Success is read as a Boolean object and unboxed to decide whether the
						// error cells are read.
						boolean success = ((Boolean)resultSet.getValue(successIndex, 16)).booleanValue();
						if (!success) {
							String errorMessage = (String)resultSet.getValue(errorMessageIndex, 12);
							String statusCode = (String)resultSet.getValue(statusCodeIndex, 12);
							if (!StringUtils.isNullOrEmpty(errorMessage)) {
								row.set("Message", StringUtils.isNullOrEmpty(statusCode) ? "FAILED" : statusCode + ":" + errorMessage);
							}
						}

						rows.add(row);
					} while (true);
				} finally {
					// The result set is closed once reading ends, however it ends, and an
					// exception from close itself is dropped.
					try {
						resultSet.close();
					} catch (Exception ibe) {
					}
				}
			}
		}
		return rows;
	}

	/**
	 * Builds one row per index column from connection.getIndexes, after reapplying the stored
	 * schema and table LIKE patterns.
	 */
	private List<Row> getIndexRows(String catalog, String schema, String table)
	throws OlapException {

		IndexCollection indexCollection = connection.getIndexes(catalog, schema, table);

		// This lookup has no try/catch, so a failure from connection.getIndexes propagates to the caller
		// unchanged.
		if (StringUtils.isPattern(this.schemaFilter, (StringBuilder) null) != false && this.schemaFilter != null) {
			indexCollection.filter(InfoCollection.LIKE, this.schemaFilter, "SchemaName");
		}

		if (StringUtils.isPattern(this.tableFilter, (StringBuilder) null) != false && this.tableFilter != null) {
			indexCollection.filter(InfoCollection.LIKE, this.tableFilter, "TableName");
		}

		List rows = new ArrayList();
		for (int i = 0; i < indexCollection.size(); i++) {

			IndexInfo indexInfo = indexCollection.get(i);

			Row row = RowFactory.createRow();
			row.set("CatalogName", indexInfo.getCatalog());
			row.set("SchemaName", indexInfo.getSchema());
			row.set("TableName", indexInfo.getTable());
			row.set("IndexName", indexInfo.getIndexName());
			row.set("ColumnName", indexInfo.getColumnName());
			// Flags and numbers are stored as text by concatenating an empty string. For example,
			// true becomes "true" and ordinal 2 becomes "2".
			row.set("IsUnique", indexInfo.isUnique() + "");
			row.set("IsPrimary", indexInfo.isPrimary() + "");
			row.set("Type", indexInfo.getType() + "");
			row.set("SortOrder", indexInfo.getSortOrder());
			row.set("Ordinal_Position", indexInfo.getOrdinal() + "");

			rows.add(row);
		}
		return rows;
	}

	/**
	 * Works like getTableRows but fetches views, lets connection failures propagate unwrapped and
	 * adds an IsUpdateable cell.
	 */
	private List<Row> getViewRows(String catalog, String schema, String table, List<CustomColumn> additionalColumns)
			throws OlapException {

		TableCollection tables = connection.getViews(catalog, schema, table);

		if (StringUtils.isPattern(this.schemaFilter, (StringBuilder) null) != false && this.schemaFilter != null) {
			tables.filter(InfoCollection.LIKE, this.schemaFilter, "SchemaName");
		}

		if (StringUtils.isPattern(this.tableFilter, (StringBuilder) null) != false && this.tableFilter != null) {
			tables.filter(InfoCollection.LIKE, this.tableFilter, "TableName");
		}

		List rows = new ArrayList();
		for (int i = 0; i < tables.size(); i++) {

			Row row = RowFactory.createRow();
			TableInfo tableInfo = tables.get(i);
			row.set("CatalogName", tableInfo.getCatalog());
			row.set("SchemaName", tableInfo.getSchema());
			row.set("TableName", tableInfo.getName());
			row.set("TableType", tableInfo.getType());
			row.set("Description", tableInfo.getDescription());

			// Passing VIEW sets the default to false, so a view is reported updateable only when
			// its own IsUpdateable attribute parses as true.
			row.set("IsUpdateable", getIsUpdateable(tableInfo, "VIEW"));
			if (additionalColumns != null) {
				for (CustomColumn customColumn : additionalColumns) {
					row.set(customColumn.name, tableInfo.getAttribute(customColumn.source));
				}
			}

			rows.add(row);
		}
		return rows;
	}

	/**
	 * Builds sys_tablesviews rows by position rather than by name, using columnIndexMap from
	 * getTablesViewsColumns, and sorts them when the connection setting asks for it.
	 */
	private List<Row> getTablesViewsRows(String catalog, String schema, String table)
			throws OlapException {
		TableCollection tables = connection.getTablesAndViews(catalog, schema, table, false);

		if (StringUtils.isPattern(this.schemaFilter, (StringBuilder) null)	&& this.schemaFilter != null) {
			tables.filter(InfoCollection.LIKE, this.schemaFilter, "SchemaName");
		}

		if (StringUtils.isPattern(this.tableFilter, (StringBuilder) null)	&& this.tableFilter != null) {
			tables.filter(InfoCollection.LIKE, this.tableFilter, "TableName");
		}

		// Sorting here is read from the connection's settings and done by this method through
		// tables.sort(), whereas getTableRows hands a global setting to the connection.
		boolean sortTables = connection.getBooleanSetting(SetupKey.SortTables, true);
		if (sortTables) {
			tables.sort();
		}

		List rows = new ArrayList();
		for (int i = 0; i < tables.size(); i++) {
			TableInfo tableInfo = tables.get(i);
			// The capacity is the schema width. Values are appended in schema order: the five base
			// fields, IsUpdateable, then one cell per custom table column and one per custom view
			// column.
			Vector datas = new Vector(this.columnIndexMap.size());
			datas.add(tableInfo.getCatalog());
			datas.add(tableInfo.getSchema());
			datas.add(tableInfo.getName());
			datas.add(tableInfo.getType());
			datas.add(tableInfo.getDescription());

			// A null type lets each entry's own type decide, so VIEW entries default to not
			// updateable and all others to updateable.
			datas.add(getIsUpdateable(tableInfo, null));

			// Only a type of TABLE, ignoring case, counts as a table. Any other type fills the
			// view custom cells and leaves the table ones null.
			boolean isTable = StringUtils.equalsIgnoreCase("TABLE", tableInfo.getType());

			if (this.customTables != null) {
				for (CustomColumn customColumn : this.customTables) {
					if (isTable)
						datas.add(tableInfo.getAttribute(customColumn.source));
					else {
						datas.add(null);
					}
				}
			}
			if (this.customViews != null) {
				for (CustomColumn customColumn : this.customViews) {
					if (isTable)
						datas.add(null);
					else {
						datas.add(tableInfo.getAttribute(customColumn.source));
					}
				}
			}
			// columnIndexMap and datas are handed over together, and datas is filled in the same
			// order as the schema the map was built from.
			RowValues rowValues = new RowValues(false, this.columnIndexMap, datas, null);
			rows.add(new RowWrapper(new RowSource("", rowValues), true));
		}
		return rows;
	}

	/**
	 * Builds sys_tablecolumns or sys_viewcolumns rows. filter is an exact column name or null,
	 * type is a key-type code, pseudo picks pseudo or regular columns, and columns lists the
	 * custom cells to add.
	 */
	private List<Row> getColumnRows(String catalog, String schema, String table, String filter, int type, boolean pseudo, List<CustomColumn> columns)
	throws OlapException {
		
		ColumnCollection columnCollection = new ColumnCollection();
		
		// Codes 2 and above read through connection.getColumnCollection, and lower codes read through connection.getColumns
		// with options. In both cases a failure is passed to connection.log and leaves an empty
		// collection, so no rows are returned and nothing is thrown.
		if (type >= 2) {
			try {
				columnCollection = connection.getColumnCollection(catalog, schema, table);
			} catch (Exception e) {
				connection.log(ExceptionText.messageOf(e), 1);
			}
		} else {
			ColumnOptions options = new ColumnOptions();
			options.a = true;
			options.b = false;
			options.c = true;
			
			if (connection.getOption("ShowAPICallColumn", false)) {
				options.showApiCallColumn = true;
			}
			
			try {
				ColumnInfo[] columnArray = connection.getColumns(catalog, schema, table, options);
				columnCollection = new ColumnCollection(columnArray);
			} catch (Exception e) {
				connection.log(ExceptionText.messageOf(e), 1);
			}
		}
		
		// The stored patterns narrow the collection in place before the row loop, so getColumn(i),
		// getColumnName(i) and isKeyColumn(i) below all index the filtered collection.
		if (StringUtils.isPattern(this.schemaFilter, (StringBuilder) null) != false && this.schemaFilter != null)
			columnCollection.filter(InfoCollection.LIKE, this.schemaFilter, "SchemaName");
		
		if (StringUtils.isPattern(this.tableFilter, (StringBuilder) null) != false && this.tableFilter != null)
			columnCollection.filter(InfoCollection.LIKE, this.tableFilter, "TableName");
		
		if (StringUtils.isPattern(this.columnFilter, (StringBuilder) null) != false && this.columnFilter != null)
			columnCollection.filter(InfoCollection.LIKE, this.columnFilter, "ColumnName");

		// Pseudo columns named in the PseudoColumns connection property for this table. A regular
		// listing also keeps any pseudo column whose name appears in this list.
		List pseudoColumns = ColumnFactory.getPseudoColumns(connection.getProperty("PseudoColumns"), table);
		List rows = new ArrayList();
		for (int i = 0; i < columnCollection.size(); i++) {
			Row row = RowFactory.createRow();
			ColumnInfo columnInfo = columnCollection.getColumn(i);
			boolean isPseudoCols = StringUtils.parseBoolean(columnInfo.getAttribute("IsPseudoColumn"), false);
			
			// Keeps a column when pseudo is true and the column is marked pseudo, or when pseudo
			// is false and the column is either not pseudo or listed in PseudoColumns. Example:
			// with pseudo false, a pseudo column missing from the list is skipped.
			if (!((pseudo && isPseudoCols) || (!pseudo && (	!isPseudoCols || ColumnFactory.isPseudoColumn(pseudoColumns, columnInfo.getName())))))
				continue;

			// The cast holds only when the collection came from connection.getColumnCollection, which is the path
			// every KEY_TYPE_PRIMARY call takes. After a failure the collection is empty and this line is
			// never reached.
			if ((type == KEY_TYPE_PRIMARY) && !(((NonBlankColumnCollection)columnCollection).isKeyColumn(i)))
				continue;

			// A null filter keeps every column. Otherwise the filter is compared with the column's
			// getColumnName(i) value through StringUtils.equalsIgnoreCase.
			if (filter == null || StringUtils.equalsIgnoreCase(filter, columnCollection.getColumnName(i))) { 
				row.set("CatalogName", columnInfo.getCatalogName());
				row.set("SchemaName", columnInfo.getSchemaName());
				row.set("TableName", columnInfo.getTableName());
				row.set("ColumnName", columnInfo.getName());

				// DataType holds the numeric type code as text.
				int intDataType = columnInfo.getType();
				row.set("DataType", intDataType + "");
				String typeName = null;
				// The type name comes from the resolver when there is one and it returns a
				// non-empty name. Otherwise DataTypeNames maps the numeric code.
				if (this.typeResolver != null)
					typeName = this.typeResolver.getTypeName(columnInfo);

				if (StringUtils.isNullOrEmpty(typeName))
					typeName = DataTypeNames.toTypeName(intDataType);

				row.set("DataTypeName", typeName);

				// A negative size, scale or precision leaves its cell unset, while zero and above
				// are written as text.
				if (columnInfo.getColumnSize() > -1)
					row.set("Length", columnInfo.getColumnSize() + "");

				if (columnInfo.getScale() > -1)
					row.set("NumericScale", columnInfo.getScale() + "");

				row.set("IsNullable", columnInfo.isNullable() + "");
				row.set("Description", columnInfo.getDescription());
				row.set("Ordinal", columnInfo.getOrdinal() + "");
				row.set("IsAutoIncrement", columnInfo.isAutoIncrement() + "");
				row.set("IsGeneratedColumn", columnInfo.isGeneratedColumn() + "");
				row.set("IsOwnedByDb", columnInfo.isOwnedByDb() + "");
				row.set("IsReadOnly", columnInfo.isReadOnly() + "");
				row.set("IsKey", columnInfo.isKey() + "");
				
				// PrimaryKeyName is written only for key columns and may still be null when the
				// column has no such attribute.
				if( columnInfo.isKey() ) {
					String pkName = columnInfo.getAttribute("PrimaryKeyName");
					row.set("PrimaryKeyName", pkName);
				}
				
				// IsArray is normalized: anything that doesn't parse as true becomes "false".
				row.set("IsArray", StringUtils.parseBoolean(columnInfo.getAttribute("IsArray"), false) ? "true" : "false");
				row.set("IsPseudoColumn", isPseudoCols ? "true" : "false");

				if (columnInfo.getPrecision() > -1)
					row.set("NumericPrecision", columnInfo.getPrecision() + "");

				if (columns != null)
				{
					for (CustomColumn customColumn : columns) {
						row.set(customColumn.name, columnInfo.getAttribute(customColumn.source));
					}
				}

				// IsHidden is written after the custom cells, so a custom column named IsHidden is
				// overwritten here.
				row.set("IsHidden", columnInfo.isHidden() + "");
				
				// In key-only mode IsKey is forced to "true", overwriting the value written from
				// columnInfo.isKey() above.
				if( type == KEY_TYPE_PRIMARY) {
					row.set("IsKey", "true");
					row.set("IsForeignKey", "false");
				}

				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Key rows for one table. customColumns and isPseudo are only passed on to getForeignKeyRows.
	 */
	private List<Row> getKeyRows(String catalog, String schema, String table, String column, int keyType, boolean isPseudo, List<CustomColumn> customColumns)
	throws Exception {

		// KEY_TYPE_FOREIGN returns only imported foreign keys, and KEY_TYPE_PRIMARY returns only primary keys. Any other
		// code returns primary key rows followed by imported foreign key rows in one list.
		if (keyType == KEY_TYPE_FOREIGN) {
			return getForeignKeyRows(catalog, schema, table, column, KEY_TYPE_IMPORTED, isPseudo, customColumns);
		}
		if (keyType == KEY_TYPE_PRIMARY) {
			return getPrimaryKeyRows(catalog, schema, table);
		}
		List rows = getPrimaryKeyRows(catalog, schema, table);

		List foreignKeys = getForeignKeyRows(catalog, schema, table, column, KEY_TYPE_IMPORTED, isPseudo, customColumns);

		rows.addAll(foreignKeys);
		return rows;
	}

	/**
	 * Fetches every column of the table and keeps the key ones. Unlike getColumnRows, a failure
	 * from getColumnCollection propagates to the caller, and the stored patterns and pseudo
	 * setting play no part.
	 */
	private List<Row> getPrimaryKeyRows(String catalog, String schema, String table)
	throws OlapException {
		ColumnCollection columns = connection.getColumnCollection(catalog, schema, table);

		// foreignColumns collects the key columns that pass the test below, in the order the
		// connection returned them.
		ColumnCollection foreignColumns = new ColumnCollection();

		ColumnInfo[] columnInfos = columns.toArray();

		ColumnInfo[] candidates;
		int k = (candidates = columnInfos).length;
		for (int j = 0; j < k; j++) {
			ColumnInfo columnInfo = candidates[j];
			// Only columns whose isKey() is true are kept. This is the same test getColumnRows writes
			// into IsKey.
			if (columnInfo.isKey()) {
				foreignColumns.add(columnInfo);
			}
		}

		return toPrimaryKeyRows(foreignColumns.toArray());
	}

	private List<Row> getForeignKeyRows(String catalog, String schema, String table, String column, int keyType, boolean isPseudo, List<CustomColumn> customColumns)
	throws OlapException {
		// Starting from an empty array means a logged failure still reaches toForeignKeyRows with
		// zero elements rather than null.
		ForeignKeyInfo[] foreignKeys = new ForeignKeyInfo[0];
		
		// KEY_TYPE_EXPORTED asks the connection with 2 and labels rows as exported keys. Every other code asks
		// with 1 and labels them as imported. A failure is passed to connection.log and yields zero
		// rows rather than an exception.
		if (keyType == KEY_TYPE_EXPORTED) {
			try {
				foreignKeys = connection.getForeignKeys(catalog, schema, table, 2);
			} catch (Exception e) {
				connection.log(ExceptionText.messageOf(e), 1);
			}

			return toForeignKeyRows(foreignKeys, "FOREIGNKEY_TYPE_EXPORT");
		}

		try {
			foreignKeys = connection.getForeignKeys(catalog, schema, table, 1);
		} catch (Exception e) {
			connection.log(ExceptionText.messageOf(e), 1);
		}

		return toForeignKeyRows(foreignKeys, "FOREIGNKEY_TYPE_IMPORT");
	}

	/**
	 * procedure is the exact name chosen in execute, or null. The stored schema and procedure
	 * patterns are then reapplied with LIKE.
	 */
	private List<Row> getProcedureRows(String catalog, String schema, String procedure, String procedureType)
			throws OlapException {
		ProcedureCollection procedures = connection.getProcedures(catalog, schema, procedure, false);

		// schemaFilter was set by the same execute call from SchemaName, even though the procedure
		// branch passed the plain schema value to the connection.
		if (StringUtils.isPattern(this.schemaFilter, (StringBuilder) null) != false && this.schemaFilter != null) {
			procedures.filter(InfoCollection.LIKE, this.schemaFilter, "SchemaName");
		}

		if (StringUtils.isPattern(this.procedureFilter, (StringBuilder) null) != false && this.procedureFilter != null) {
			procedures.filter(InfoCollection.LIKE, this.procedureFilter, "ProcedureName");
		}

		// A non-empty ProcedureType narrows the procedures through the same LIKE filter call.
		if (!(StringUtils.isNullOrEmpty(procedureType))) {
			procedures.filter(InfoCollection.LIKE, procedureType, "ProcedureType");
		}

		List rows = new ArrayList();
		for (int i = 0; i < procedures.size(); i++) {
			Row row = RowFactory.createRow();
			ProcedureInfo procedureInfo = procedures.get(i);
			row.set("CatalogName", procedureInfo.getCatalog());
			row.set("SchemaName", procedureInfo.getSchema());
			row.set("ProcedureName", procedureInfo.getName());
			row.set("Description", procedureInfo.getDescription());
			row.set("ProcedureType", procedureInfo.getType());
			rows.add(row);
		}
		return rows;
	}

	/**
	 * columnFilter is the ColumnName pattern that execute stored, and parameter is the plain
	 * ColumnName value. Both narrow the ColumnName cell when present.
	 */
	private List<Row> getProcedureParameterRows(String catalog, String schema, String procedure, String parameter)
			throws OlapException {
		ProcedureParameterCollection procedureParameters = connection.getProcedureParameters(catalog, schema, procedure);

		if (StringUtils.isPattern(this.schemaFilter, (StringBuilder) null) != false && this.schemaFilter != null) {
			procedureParameters.filter(InfoCollection.LIKE, this.schemaFilter, "SchemaName");
		}

		if (StringUtils.isPattern(this.procedureFilter, (StringBuilder) null) != false && this.procedureFilter != null) {
			procedureParameters.filter(InfoCollection.LIKE, this.procedureFilter,	"ProcedureName");
		}

		if (StringUtils.isPattern(this.columnFilter, (StringBuilder) null) != false && this.columnFilter != null) {
			procedureParameters.filter(InfoCollection.LIKE, this.columnFilter, "ColumnName");
		}

		if (!(StringUtils.isNullOrEmpty(parameter))) {
			procedureParameters.filter(InfoCollection.LIKE, parameter, "ColumnName");
		}

		List rows = new ArrayList();
		for (int i = 0; i < procedureParameters.size(); i++) {
			Row row = RowFactory.createRow();
			ProcedureParameterInfo parameterInfo = procedureParameters.get(i);
			row.set("CatalogName", parameterInfo.getCatalog());
			row.set("SchemaName", parameterInfo.getSchema());
			row.set("ProcedureName", parameterInfo.getProcedureName());
			row.set("ColumnName", parameterInfo.getName());
			row.set("Direction", parameterInfo.getDirection() + "");
			row.set("DataType", parameterInfo.getDataType() + "");
			row.set("DataTypeName", parameterInfo.getTypeName());
			row.set("NumericPrecision", parameterInfo.getPrecision() + "");
			row.set("Length", parameterInfo.getLength() + "");
			// The cell name NumbericScale is the name declared in getProcedureParameterColumns, so
			// both places must change together.
			row.set("NumbericScale", parameterInfo.getScale() + "");
			row.set("IsNullable", parameterInfo.isNullable() + "");
			row.set("IsRequired", parameterInfo.isRequired() + "");
			row.set("IsArray", StringUtils.parseBoolean(parameterInfo.getAttribute("IsArray"), false) ? "true" : "false");
			row.set("Description", parameterInfo.getDescription());
			row.set("Ordinal", parameterInfo.getOrdinal() + "");
			rows.add(row);
		}
		return rows;
	}

	/**
	 * One row per query that QueryRegistry.find returns for the connection id and query id, in the
	 * order returned.
	 */
	private List<Row> getQueryStatRows(String connId, String id)
	throws OlapException {
		List rows = new ArrayList();
		QueryInfo[] infos = QueryRegistry.find(connId, id);

		for (int i = 0; i < infos.length; i++) {
			rows.add(toQueryRow(infos[i]));
		}
		return rows;
	}

	/**
	 * An empty Query value means no filter. Otherwise the text is parsed through Statement.parseSql and
	 * its toQueryFilter() result is handed to the replication query before iterating.
	 */
	private List<Row> getSyncStatusRows(String filter) throws Exception {
		List rows = new ArrayList();
		QueryFilter queryFilter = null;
		
		if (!StringUtils.isNullOrEmpty(filter)) {
			queryFilter = Statement.parseSql(filter).toQueryFilter();
		}
		// The replication query is opened over the connection's replication store, and setFilter
		// receives null when no Query text was given.
		ReplicationQuery replicationQuery = ReplicationQuery.open(connection, connection.getReplicationStore());

		replicationQuery.setFilter(queryFilter);

		while (replicationQuery.next()) {
			Row row = RowFactory.createRow();
			row.set("ReplicateId", replicationQuery.getReplicateId());
			row.set("Query", replicationQuery.getQuery());
			row.set("Source", replicationQuery.getSource());
			row.set("Destination", replicationQuery.getDestination());
			row.set("Other", replicationQuery.getOther());
			if (replicationQuery.getLastModTime() != null)
				row.set("LastModTime", replicationQuery.getLastModTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
			if (replicationQuery.getLastRunTime() != null)
				row.set("LastRunTime", replicationQuery.getLastRunTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
			row.set("AffectedRows", replicationQuery.getAffectedRows() + "");
			// Info and Status are written only when present, so a missing value stays unset rather
			// than empty.
			if (replicationQuery.getInfo() != null)
				row.set("Info", replicationQuery.getInfo());
			if (replicationQuery.getStatus() != null)
				row.set("Status", replicationQuery.getStatus());
			rows.add(row);
		}

		return rows;
	}

	/**
	 * StartTime uses yyyy-MM-dd HH:mm:ss with no zone, unlike the sync status times. A null start
	 * time is stored as null, and the running flag becomes "true" or "false".
	 */
	private static Row toQueryRow(QueryInfo info)
	throws OlapException {
		Row row = RowFactory.createRow();
		row.set("Id", info.id);
		row.set("ConnectionId", info.connectionId);
		row.set("Sql", info.sql);
		row.set("IsRunning", info.running ? "true" : "false");
		row.set("StartTime", info.startTime == null ? null : info.startTime.format("yyyy-MM-dd HH:mm:ss"));
		row.set("AffectedRows", info.affectedRows + "");
		return row;
	}

	/**
	 * Builds the sys_catalogs schema once: CatalogName at ordinal 0, then one string column per
	 * custom catalog in setting order, so two custom entries take ordinals 1 and 2.
	 */
	private ColumnCollection getCatalogColumns()
			throws OlapException {
		synchronized (LOCK) {
			if (catalogColumns == null) {
				catalogColumns = new ArrayList();

				int i = 0;

				catalogColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_catalogs", "CatalogName", "255",
								i++, "string", false, true, null, "",
								"", "", false, null, false));
				// Loading the custom catalogs here is what makes customCatalogs available to
				// getCatalogRows.
				loadCustomCatalogs();

				if (customCatalogs != null) {
					for (CustomColumn customColumn : customCatalogs) {
						catalogColumns.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_catalogs", customColumn.name,
								"255", i++, "string", false, true,
								null, "", "", "", false, null, false));
					}
				}
			}
		}
		// A fresh array and ColumnCollection on each call; the ColumnInfo objects inside are the
		// shared cached ones.
		return new ColumnCollection(catalogColumns.toArray(new ColumnInfo[catalogColumns.size()]));
	}

	/**
	 * A fixed two-column schema, CatalogName then SchemaName, matching the cells getSchemaRows
	 * writes.
	 */
	private ColumnCollection getSchemaColumns()
			throws OlapException {
		synchronized (LOCK) {
			if (schemaColumns == null) {
				schemaColumns = new ArrayList();
				int i = 0;
				schemaColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_schemas", "CatalogName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				schemaColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_schemas", "SchemaName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
			}
		}
		return new ColumnCollection(schemaColumns.toArray(new ColumnInfo[schemaColumns.size()]));
	}

	/**
	 * Builds the sys_tablesviews schema and columnIndexMap together, inside the same lock and the
	 * same null check, so the map exists whenever this list does.
	 */
	private ColumnCollection getTablesViewsColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (tablesViewsColumns == null) {
				tablesViewsColumns = new ArrayList();
				int i = 0;
				tablesViewsColumns.add(ColumnFactory.createColumn("CData", "SSAS", "sys_tablesviews", "CatalogName", "255",i++, "string",
					false, true, null, "", "", "", false, null, false));
				
				tablesViewsColumns.add(ColumnFactory.createColumn("CData", "SSAS", "sys_tablesviews", "SchemaName", "255",i++, "string",
					false, true, null, "", "", "", false, null, false));
				
				tablesViewsColumns.add(ColumnFactory.createColumn("CData", "SSAS", "sys_tablesviews", "TableName", "512", i++,"string",
					false, true, null, "", "", "", false, null, false));
				
				tablesViewsColumns.add(ColumnFactory.createColumn("CData", "SSAS", "sys_tablesviews", "TableType", "255", i++, "string",
					false, true, null, "", "", "", false, null, false));
				tablesViewsColumns.add(ColumnFactory.createColumn("CData", "SSAS",	"sys_tablesviews", "Description", "512", i++, "string",
					false, true, null, "", "", "", false, null, false));
				tablesViewsColumns.add(ColumnFactory.createColumn("CData", "SSAS", "sys_tablesviews",	"IsUpdateable", "3", i++,"boolean", 
					false, true, null, "", "", "", false, null, false));
				// Loading this list also loads customTables and customViews, which
				// getTablesViewsRows reads separately. All custom table columns come before all
				// custom view columns, the order the row values are appended in.
				this.customTablesViews = loadCustomTablesViews();
				if (this.customTablesViews != null) {
					for (CustomColumn customColumn : this.customTablesViews) {
						tablesViewsColumns.add(ColumnFactory.createColumn("CData", "SSAS", "sys_tablesviews", customColumn.name, "255", i++,
							"string", false, true,	null, "", "", "", false, null, false));
					}
				}
				// Keys are lowercased names and values are positions 0 to i-1. Example: with no
				// custom columns, isupdateable maps to 5.
				SsasMetadataProvider.columnIndexMap = new HashMap();
				
				for (int j = 0; j < i; j++) {
					SsasMetadataProvider.columnIndexMap.put(tablesViewsColumns.get(j).getName().toLowerCase(), j);
				}
			}
		}
		return new ColumnCollection(tablesViewsColumns.toArray(new ColumnInfo[tablesViewsColumns.size()]));
	}

	/**
	 * The sys_tables schema: five fixed columns, with no IsUpdateable, followed by one string
	 * column per custom table entry.
	 */
	private ColumnCollection getTablesColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (tableColumns2 == null) {
				tableColumns2 = new ArrayList();
				int i = 0;

				tableColumns2.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_tables", "CatalogName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				tableColumns2.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_tables", "SchemaName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				tableColumns2.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_tables", "TableName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				tableColumns2.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_tables", "TableType", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				tableColumns2.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_tables", "Description", "512", i++,
						"string", false, true, "true", "", "", "",
						false, null, false));

				// customTables is loaded here and then read by getTableRows through execute.
				loadCustomTables();
				if (customTables != null) {
					for (CustomColumn customColumn : customTables) {
						tableColumns2.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_tables", customColumn.name,
								"255", i++, "string", false, true,
								null, "", "", "", false, null, false));
					}
				}
			}
		}
		return new ColumnCollection(tableColumns2.toArray(new ColumnInfo[tableColumns2.size()]));
	}

	/**
	 * sys_views adds IsUpdateable after the five columns sys_tables has, then the custom view
	 * columns. getViewRows writes the same names.
	 */
	private ColumnCollection getViewsColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (viewsColumns == null) {
				viewsColumns = new ArrayList();
				int i = 0;

				viewsColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_views", "CatalogName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				viewsColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_views", "SchemaName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				viewsColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_views", "TableName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				viewsColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_views", "TableType", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				viewsColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_views", "Description", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				viewsColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_views", "IsUpdateable", "3", i++,
						"boolean", false, true, null, "", "", "",
						false, null, false));
				
				loadCustomViews();
				if (customViews != null) {
					for (CustomColumn customColumn : customViews) {
						viewsColumns.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_views", customColumn.name, "255",
								i++, "string", false, true, null, "",
								"", "", false, null, false));
					}
				}
			}
		}
		return new ColumnCollection(viewsColumns.toArray(new ColumnInfo[viewsColumns.size()]));
	}

	/**
	 * Ten fixed columns, in the order getInformationRows writes its single row.
	 */
	private ColumnCollection getInformationColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (informationColumns == null) {
				informationColumns = new ArrayList();
				int i = 0;

				informationColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_information", "Product", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				informationColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_information", "Version", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				informationColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_information", "Datasource", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				informationColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_information", "NodeId", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				informationColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_information", "HelpURL", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				informationColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_information", "License", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				informationColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_information", "Location", "4096", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				informationColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_information", "Environment", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				informationColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_information", "DataSyncVersion", "255",
						i++, "string", false, true, null, "", "", "",
						false, null, false));
				informationColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_information", "DataSyncCategory", "255",
						i++, "string", false, true, null, "", "", "",
						false, null, false));
			}
		}
		return new ColumnCollection(informationColumns.toArray(new ColumnInfo[informationColumns.size()]));
	}

	/**
	 * The column layout shared with sys_viewcolumns comes from addColumns, with the custom table
	 * columns appended last.
	 */
	private ColumnCollection getTableColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (tableColumns == null) {
				tableColumns = new ArrayList();

				loadCustomTableColumns();
				addColumns(tableColumns, "CData", "SSAS",
						"sys_tablecolumns", customColumns);
			}
		}
		return new ColumnCollection(tableColumns.toArray(new ColumnInfo[tableColumns.size()]));
	}

	/**
	 * Same layout as sys_tablecolumns, but with the custom view columns appended.
	 */
	private ColumnCollection getViewColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (viewColumns == null) {
				viewColumns = new ArrayList();

				loadCustomViewColumns();
				addColumns(viewColumns, "CData", "SSAS",
						"sys_viewcolumns", customViewColumns);
			}
		}
		return new ColumnCollection(viewColumns.toArray(new ColumnInfo[viewColumns.size()]));
	}

	/**
	 * Appends the column-listing schema used by sys_tablecolumns and sys_viewcolumns: nineteen
	 * fixed columns with ordinals 0 to 18, then one string column per custom entry.
	 */
	private static void addColumns(List<ColumnInfo> columns, String database,
			String server, String table, List<CustomColumn> customColumns)
	throws OlapException {
		
		int i = 0;

		columns.add(ColumnFactory.createColumn(database, server, table, "CatalogName",
				"255", i++, "string", false, true, null, "", "", "",
				false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "SchemaName",
				"255", i++, "string", false, true, null, "", "", "",
				false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "TableName",
				"512", i++, "string", false, true, null, "", "", "",
				false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "ColumnName",
				"512", i++, "string", false, true, null, "", "", "",
				false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "DataType", "12",
				i++, "int", false, true, null, "", "", "", false,
				null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "DataTypeName",
				"32", i++, "string", false, true, null, "", "", "",
				false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "Length", "12",
				i++, "int", false, true, null, "", "", "", false,
				null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "NumericScale",
				"5", i++, "int", false, true, null, "", "", "",
				false, null, false));

		columns.add(ColumnFactory.createColumn(database, server, table, "IsNullable",
				"3", i++, "boolean", false, true, null, "", "", "",
				false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "Description",
				"1024", i++, "string", false, true, null, "", "",
				"", false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "Ordinal", "12",
				i++, "int", false, true, null, "", "", "", false,
				null, false));
		columns.add(ColumnFactory.createColumn(database, server, table,
				"IsAutoIncrement", "255", i++, "string", false, true,
				null, "", "", "", false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table,
				"IsGeneratedColumn", "255", i++, "string", false,
				true, null, "", "", "", false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "IsReadOnly",
				"3", i++, "boolean", false, true, null, "", "", "",
				false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "IsKey", "3",
				i++, "boolean", false, true, null, "", "", "",
				false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table,
				"NumericPrecision", "12", i++, "int", false, true,
				null, "", "", "", false, null, false));
		columns.add(ColumnFactory.createColumn(database, server, table, "IsHidden", "3",
				i++, "boolean", false, true, null, "", "", "", false,
				null, false));

		columns.add(ColumnFactory.createColumn(database, server, table, "IsArray", "3",
				i++, "boolean", false, true, null, "", "", "", false,
				null, false));
		// IsPseudoColumn alone goes through the longer createColumn overload, with an attribute
		// map setting IsPseudoColumn to true on the schema column itself.
		Hashtable map = new Hashtable();
		map.put("IsPseudoColumn", "true");
		columns.add(ColumnFactory.createColumn(database, server, table,
				"IsPseudoColumn", "3", i++, "boolean", false, true,
				null, "", "", "", false, null, false, false, null, map));

		// Custom columns continue the ordinal count, so the first one gets 19.
		if (customColumns != null) {
			for (CustomColumn customColumn : customColumns)
				columns.add(ColumnFactory.createColumn(database, server, table,
						customColumn.name, "255", i++, "string",
						false, true, null, "", "", "", false, null, false));
		}
	}
	
	/**
	 * Four columns, Id, Batch, Operation and Message, the cells getIdentityRows writes.
	 */
	private ColumnCollection getIdentityColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (identityColumns == null) {
				identityColumns = new ArrayList();
				int i = 0;

				identityColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_identity", "Id", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));

				identityColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_identity", "Batch", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));

				identityColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_identity", "Operation", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));

				identityColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_identity", "Message", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
			}
		}
		return new ColumnCollection(identityColumns.toArray(new ColumnInfo[identityColumns.size()]));
	}

	/**
	 * Type and Ordinal_Position are declared as short, while getIndexRows stores their values as
	 * text.
	 */
	private ColumnCollection getIndexColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (indexColumns == null) {
				indexColumns = new ArrayList();
				int i = 0;

				indexColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_indexes", "CatalogName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				indexColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_indexes", "SchemaName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				indexColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_indexes", "TableName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				indexColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_indexes", "IndexName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				indexColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_indexes", "ColumnName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				indexColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_indexes", "IsUnique", "3", i++,
						"boolean", false, true, null, "", "", "",
						false, null, false));
				indexColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_indexes", "IsPrimary", "3", i++,
						"boolean", false, true, null, "", "", "",
						false, null, false));
				indexColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_indexes", "Type", "12", i++,
						"short", false, true, null, "", "", "",
						false, null, false));
				indexColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_indexes", "SortOrder", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				indexColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_indexes", "Ordinal_Position", "12",
						i++, "short", false, true, null, "", "", "",
						false, null, false));
			}
		}
		return new ColumnCollection(indexColumns.toArray(new ColumnInfo[indexColumns.size()]));
	}

	/**
	 * Five string columns, the cells getProcedureRows writes.
	 */
	private ColumnCollection getProcedureColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (procedureColumns == null) {
				procedureColumns = new ArrayList();
				int i = 0;

				procedureColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedures", "CatalogName",
								"255", i++, "string", false, true,
								null, "", "", "", false, null, false));
				procedureColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedures", "SchemaName", "255",
								i++, "string", false, true, null, "",
								"", "", false, null, false));
				procedureColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedures", "ProcedureName",
								"255", i++, "string", false, true,
								null, "", "", "", false, null, false));
				procedureColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedures", "Description",
								"512", i++, "string", false, true,
								null, "", "", "", false, null, false));
				procedureColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedures", "ProcedureType",
								"512", i++, "string", false, true,
								null, "", "", "", false, null, false));
			}
		}
		return new ColumnCollection(
				procedureColumns.toArray(new ColumnInfo[procedureColumns.size()]));
	}

	/**
	 * Fifteen columns in the order getProcedureParameterRows writes them, including the
	 * NumbericScale name.
	 */
	private ColumnCollection getProcedureParameterColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (procedureParameterColumns == null) {
				procedureParameterColumns = new ArrayList();
				int i = 0;

				procedureParameterColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedureparameters",
								"CatalogName", "255", i++, "string",
								false, true, null, "", "", "", false, null,
								false));
				procedureParameterColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedureparameters",
								"SchemaName", "255", i++, "string",
								false, true, null, "", "", "", false, null,
								false));
				procedureParameterColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedureparameters",
								"ProcedureName", "512", i++, "string",
								false, true, null, "", "", "", false, null,
								false));
				procedureParameterColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedureparameters",
								"ColumnName", "512", i++, "string",
								false, true, null, "", "", "", false, null,
								false));
				procedureParameterColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_procedureparameters", "Direction", "12",
						i++, "int", false, true, null, "", "", "",
						false, null, false));
				procedureParameterColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedureparameters", "DataType",
								"12", i++, "int", false, true, null,
								"", "", "", false, null, false));
				procedureParameterColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_procedureparameters", "DataTypeName",
						"32", i++, "string", false, true, null, "",
						"", "", false, null, false));
				procedureParameterColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_procedureparameters",
						"NumericPrecision", "12", i++, "int", false,
						true, null, "", "", "", false, null, false));
				procedureParameterColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedureparameters", "Length",
								"12", i++, "int", false, true, null,
								"", "", "", false, null, false));
				procedureParameterColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_procedureparameters", "NumbericScale",
						"5", i++, "int", false, true, null, "", "",
						"", false, null, false));
				procedureParameterColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_procedureparameters", "IsNullable", "3",
						i++, "boolean", false, true, null, "", "",
						"", false, null, false));
				procedureParameterColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_procedureparameters", "IsRequired", "3",
						i++, "boolean", false, true, null, "", "",
						"", false, null, false));
				procedureParameterColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_procedureparameters", "IsArray", "3",
						i++, "boolean", false, true, null, "", "",
						"", false, null, false));
				procedureParameterColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_procedureparameters", "Description",
						"512", i++, "string", false, true, null, "",
						"", "", false, null, false));
				procedureParameterColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_procedureparameters", "Ordinal",
								"12", i++, "int", false, true, null,
								"", "", "", false, null, false));
			}
		}
		return new ColumnCollection(
				procedureParameterColumns.toArray(new ColumnInfo[procedureParameterColumns.size()]));
	}

	/**
	 * Twelve columns shared by primary and foreign key rows. A primary key row leaves the
	 * ForeignKeyName and Referenced cells unset.
	 */
	private ColumnCollection getKeyColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (keyColumns == null) {
				keyColumns = new ArrayList();
				int i = 0;

				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "CatalogName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "SchemaName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "TableName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ColumnName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "IsKey", "3", i++,
						"boolean", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "IsForeignKey", "3", i++,
						"boolean", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "PrimaryKeyName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ForeignKeyName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ReferencedCatalogName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ReferencedSchemaName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ReferencedTableName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				keyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ReferencedColumnName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
			}
		}
		return new ColumnCollection(keyColumns.toArray(new ColumnInfo[keyColumns.size()]));
	}

	/**
	 * Same twelve columns as getKeyColumns and the same sys_keycolumns table name passed to
	 * createColumn, kept in a separate cached list.
	 */
	private ColumnCollection getForeignKeyColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (foreignKeyColumns == null) {
				foreignKeyColumns = new ArrayList();
				int i = 0;

				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "CatalogName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "SchemaName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "TableName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ColumnName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "IsKey", "3", i++,
						"boolean", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "IsForeignKey", "3", i++,
						"boolean", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "PrimaryKeyName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ForeignKeyName", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ReferencedCatalogName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ReferencedSchemaName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ReferencedTableName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				foreignKeyColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_keycolumns", "ReferencedColumnName", "512", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
			}
		}
		return new ColumnCollection(
				foreignKeyColumns.toArray(new ColumnInfo[foreignKeyColumns.size()]));
	}

	/**
	 * Ten columns, starting with Name, ShortDescription and Type, that describe the property
	 * metadata rows and the session rows built in execute.
	 */
	private ColumnCollection getConnectionPropColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (connectionPropColumns == null) {
				connectionPropColumns = new ArrayList();
				int i = 0;

				connectionPropColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_connection_props", "Name", "255", i++,
								"string", false, true, null, "", "", "",
								false, null, false));
				connectionPropColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_connection_props", "ShortDescription",
								"2000", i++, "string", false, true,
								null, "", "", "", false, null, false));
				connectionPropColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_connection_props", "Type", "255", i++,
								"string", false, true, null, "", "", "",
								false, null, false));
				connectionPropColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_connection_props", "Values",
								"2000", i++, "string", false, true,
								null, "", "", "", false, null, false));
				connectionPropColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_connection_props", "Default", "2000", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				connectionPropColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_connection_props", "Category", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				connectionPropColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_connection_props", "Required", "3",
						i++, "boolean", false, true,
						null, "", "", "", false, null, false));
				connectionPropColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_connection_props", "Value", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				connectionPropColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_connection_props", "IsSessionProperty", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				connectionPropColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_connection_props", "IsSensitive", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
			}
		}
		return new ColumnCollection(
			connectionPropColumns.toArray(
					new ColumnInfo[connectionPropColumns.size()]));
	}

	/**
	 * NAME and VALUE are upper case, matching createSettingRow. sys_options uses Name and Value
	 * through createNamedRow instead.
	 */
	private ColumnCollection getSqlInfoColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (sqlInfoColumns == null) {
				sqlInfoColumns = new ArrayList();
				int i = 0;

				sqlInfoColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_sqlinfo", "NAME", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				sqlInfoColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_sqlinfo", "VALUE", "2000", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
			}
		}
		return new ColumnCollection(
				sqlInfoColumns.toArray(new ColumnInfo[sqlInfoColumns.size()]));
	}

	/**
	 * Five columns for the query registry rows that toQueryRow builds.
	 */
	private ColumnCollection getQueryStatColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (queryStatColumns == null) {
				queryStatColumns = new ArrayList();
				int i = 0;

				queryStatColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_querystats", "Id", "255", i++,
								"string", true, true, null, "", "", "",
								false, null, false));
				queryStatColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_querystats", "Sql", "255", i++,
								"string", false, true, null, "", "", "",
								false, null, false));
				queryStatColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_querystats", "StartTime", "255",
								i++, "timestamp", false, true, null, "", "", "",
								false, null, false));
				queryStatColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_querystats", "IsRunning", "3", i++,
						"boolean", false, false, null, "", "", "",
						false, null, false));
				queryStatColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_querystats", "AffectedRows", "255", i++,
						"long", false, false, null, "", "", "",
						false, null, false));
			}
		}
		return new ColumnCollection(
				queryStatColumns.toArray(new ColumnInfo[queryStatColumns.size()]));
	}

	/**
	 * Ten columns. getSyncStatusRows sets cells by name, so the order here only fixes the
	 * ordinals.
	 */
	private ColumnCollection getSyncStatusColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (syncStatusColumns == null) {
				syncStatusColumns = new ArrayList();
				int i = 0;

				syncStatusColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_syncstatus", "ReplicateId", "255", i++,
								"string", false, true, null, "", "", "",
								false, null, false));
				syncStatusColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_syncstatus", "Source", "4000", i++,
								"string", false, true, null, "", "", "",
								false, null, false));
				syncStatusColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_syncstatus", "Destination", "4000", i++,
								"string", false, true, null, "", "", "",
								false, null, false));
				syncStatusColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_syncstatus", "Query", "4000", i++,
								"string", false, true, null, "", "", "",
								false, null, false));
				syncStatusColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_syncstatus", "LastModTime", "255",
								i++, "timestamp", false, true, null, "", "", "",
								false, null, false));
				syncStatusColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_syncstatus", "LastRunTime", "255", i++,
								"timestamp", false, true, null, "", "", "",
								false, null, false));
				syncStatusColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_syncstatus", "Status", "255", i++,
								"string", false, false, null, "", "", "", false, null, false));
				syncStatusColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_syncstatus", "Info", "255", i++,
								"string", false, false, null, "", "", "", false, null, false));
				syncStatusColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_syncstatus", "AffectedRows", "255", i++,
								"long", false, false, null, "", "", "", false, null, false));
				syncStatusColumns
						.add(ColumnFactory.createColumn("CData", "SSAS",
								"sys_syncstatus", "Other", "4000", i++,
								"string", true, true, null, "", "", "",
								false, null, false));
			}
		}
		return new ColumnCollection(
				syncStatusColumns.toArray(new ColumnInfo[syncStatusColumns.size()]));
	}

	/**
	 * Two columns, Name and Value, matching createNamedRow.
	 */
	private ColumnCollection getOptionColumns()
	throws OlapException {
		synchronized (LOCK) {
			if (optionColumns == null) {
				optionColumns = new ArrayList();
				int i = 0;

				optionColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_options", "Name", "255", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
				optionColumns.add(ColumnFactory.createColumn("CData", "SSAS",
						"sys_options", "Value", "2000", i++,
						"string", false, true, null, "", "", "",
						false, null, false));
			}
		}
		return new ColumnCollection(
				optionColumns.toArray(new ColumnInfo[optionColumns.size()]));
	}

	/**
	 * Returns the name of the first column for which isKey() is true, or "" when there is none, the
	 * reference is null or any lookup fails.
	 */
	public static String getIdColumnName(TableReference tableReference, Connection conn) {
		String idColumn = "";
		try {
			if (tableReference != null) {
			// Uses the three-argument getColumns, not the options overload that getColumnRows
			// uses.
			ColumnInfo[] pkColumns = conn.getColumns(
				tableReference.getCatalog(), tableReference.getSchema(), tableReference.getName());

			ColumnInfo[] candidates;
			int j = (candidates = pkColumns).length;
			for (int i = 0; i < j; i++) {
				ColumnInfo pkColumn = candidates[i];
				// The first key column in the returned order wins, so a composite key yields only
				// its first column name.
				if (pkColumn.isKey()) {
					idColumn = pkColumn.getName();
					break;
				}
			}
			}
		} catch (Exception e) {
		}

		return idColumn;
	}

	/**
	 * Parses each list entry of the form name = source into a CustomColumn. A missing setting
	 * gives an empty list rather than null, so each load helper reads its setting only once.
	 */
	private static List<CustomColumn> loadCustomColumns(SetupKey key)
	throws OlapException {
		String[] values = Settings.global.getListSetting(key);
		if (values == null) {
			return new ArrayList();
		}
		List columns = new ArrayList();
		for (String value : values) {
			Tokenizer tokenizer = new Tokenizer(value);
			try {
			String name = tokenizer.next().text;

			// expect fails when the second token isn't =. That failure and any other are rewrapped
			// below as OlapException.
			tokenizer.expect("=");

			String value1 = tokenizer.next().text;

			// Extra tokens after the source, as in a=b c, make the whole setting fail rather than
			// just that entry.
			if (!(tokenizer.atEnd())) {
				throw new OlapException("ParseReference", Messages.get("CustomizedSysTableOrViewColumns value is invalid."));
			}
			// An entry whose name or source is empty is dropped without an error.
			if (!StringUtils.isNullOrEmpty(name) && !StringUtils.isNullOrEmpty(value1)) {
				// CustomColumn is an inner class, so a provider with a null connection is made
				// just to create it. The constructor leaves that provider's connection unset.
				CustomColumn customColumn = new SsasMetadataProvider(null).new CustomColumn(name, value1);
				columns.add(customColumn);
			}
			} catch (Exception e) {
			throw new OlapException("", StringUtils.messageOf(e), e);
			}
		}

		return columns;
	}

	/**
	 * Every row is marked IsKey false and IsForeignKey true. The FK side fills the table cells,
	 * and the PK side fills PrimaryKeyName and the Referenced cells.
	 */
	private List<Row> toForeignKeyRows(ForeignKeyInfo[] foreignKeys, String keyType)
	throws OlapException {
		List rows = new ArrayList();
		for (int i = 0; i < foreignKeys.length; i++) {
			Row row = RowFactory.createRow();
			row.set("CatalogName", foreignKeys[i].getFkCatalog());
			row.set("SchemaName", foreignKeys[i].getFkSchema());
			row.set("TableName", foreignKeys[i].getFkTable());
			row.set("ColumnName", foreignKeys[i].getFkColumn());
			row.set("IsKey", "false");
			row.set("IsForeignKey", "true");
			row.set("PrimaryKeyName", foreignKeys[i].getPkName());
			row.set("ForeignKeyName", foreignKeys[i].getFkName());

			String pkCatalog = foreignKeys[i].getPkCatalog();
			// A null referenced catalog or schema falls back to the connection's own getCatalog() or getSchema()
			// value, so these cells are filled from the connection when the key itself gives none.
			row.set("ReferencedCatalogName", pkCatalog != null ? pkCatalog : this.connection.getCatalog());

			String pkSchema = foreignKeys[i].getPkSchema();
			row.set("ReferencedSchemaName", pkSchema != null ? pkSchema : this.connection.getSchema());

			row.set("ReferencedTableName", foreignKeys[i].getPkTable());
			row.set("ReferencedColumnName", foreignKeys[i].getPkColumn());
			// ForeignKeyType carries the label passed in by getForeignKeyRows.
			row.set("ForeignKeyType", keyType);

			rows.add(row);
		}
		return rows;
	}

	/**
	 * Every column given is written as a key, with IsKey true and IsForeignKey false.
	 * PrimaryKeyName is set only when the attribute is non-empty, while getColumnRows writes it
	 * even when null.
	 */
	private static List<Row> toPrimaryKeyRows(ColumnInfo[] columns)
	throws OlapException {
		List rows = new ArrayList();
		for (int i = 0; i < columns.length; i++) {
			Row row = RowFactory.createRow();
			row.set("CatalogName", columns[i].getCatalogName());
			row.set("SchemaName", columns[i].getSchemaName());
			row.set("TableName", columns[i].getTableName());
			row.set("ColumnName", columns[i].getName());
			row.set("IsKey", "true");
			row.set("IsForeignKey", "false");
			String pkName = columns[i].getAttribute("PrimaryKeyName");
			if (!(StringUtils.isNullOrEmpty(pkName)))
				row.set("PrimaryKeyName", pkName);
			rows.add(row);
		}

		return rows;
	}

	/**
	 * Keeps rows whose named cell matches: LIKE, in any case, unquotes the value and uses
	 * LikeMatcher, and = compares ignoring case. A null cell never matches, and any other
	 * operator, such as <>, drops every row.
	 */
	private static List<Row> filterRows(String columnName, String operator, String value, List<Row> rows)
	throws OlapException {
		List filteredRows = new ArrayList();
		for (Row row : rows) {
			String actualValue = row.get(columnName);
			if (actualValue != null) {
				boolean hasMatch = false;

				if (operator.equalsIgnoreCase("LIKE")) {
					String valueAsLike = StringUtils.unquoteLiteral(value);
					hasMatch = LikeMatcher.matches(actualValue, valueAsLike);
				} else if (operator.equals("=")) {
					hasMatch = actualValue.equalsIgnoreCase(value);
				}
				if (hasMatch)
					filteredRows.add(row);
			}
		}

		return filteredRows;
	}

	private List<Row> filterSqlInfoRows(Filter filter, SsasConnection conn)
	throws OlapException {
		// Every row is built first; filtering only removes from this list.
		List rows = getSqlSupportRows(conn);
		// Only a single ComparisonCriteria with a ColumnReference on its getLeft() side and non-null getOperator()
		// and getRightOperand() narrows the rows. Any other filter shape returns all rows unfiltered.
		if ((filter instanceof ComparisonCriteria)) {
			ComparisonCriteria comparisonCriteria = (ComparisonCriteria)filter;
			if (((comparisonCriteria.getLeft() instanceof ColumnReference))
					&& (comparisonCriteria.getOperator() != null)
					&& (comparisonCriteria.getRightOperand() != null)) {
				try {
					// The right side is evaluated and turned into text. Any failure, in filterRows
					// as well, becomes an OlapException carrying the message and cause.
					String value = comparisonCriteria.getRightOperand().evaluate().toText((String) null);

					return filterRows(comparisonCriteria.getColumnName(), comparisonCriteria
							.getOperator(), value, rows);
				} catch (Exception e) {
					throw new OlapException("", ExceptionText.messageOf(e), e);
				}
			}
		}
		return rows;
	}

	/**
	 * Looks up propName through filterRows on the Name cell with = and returns the first match's
	 * Value cell, or null when nothing matches.
	 */
	private String getSessionProperty(SsasConnection conn, String propName)
			throws OlapException {
		List rows = getSqlSupportRows(conn);
		List filteredRows = filterRows("Name", "=", propName, rows);
		if (filteredRows.size() > 0)
			return ((Row) filteredRows.get(0)).get("Value");
		return null;
	}

	/**
	 * Same single-comparison rule as filterSqlInfoRows, applied to the global settings rows.
	 */
	private static List<Row> filterOptionRows(Filter filter)
	throws OlapException {
		List rows = getSessionPropertyRows();
		if ((filter instanceof ComparisonCriteria)) {
			ComparisonCriteria comparisonCriteria = (ComparisonCriteria) filter;
			if (((comparisonCriteria.getLeft() instanceof ColumnReference))
					&& (comparisonCriteria.getOperator() != null)
					&& (comparisonCriteria.getRightOperand() != null)) {
				try {
					String value = comparisonCriteria.getRightOperand().evaluate().toText((String) null);
					return filterRows(comparisonCriteria.getColumnName(),
							comparisonCriteria.getOperator(), value, rows);
				} catch (Exception e) {
					throw new OlapException("", ExceptionText.messageOf(e), e);
				}
			}
		}
		return rows;
	}

	/**
	 * Always exactly one row. Each cell is read from SsasDriverInfo.getProductAttribute under the
	 * same name as its column.
	 */
	private List<Row> getInformationRows()
	throws OlapException {
		List rows = new ArrayList();
		Row row = RowFactory.createRow();

		row.set("Product", SsasDriverInfo.getProductAttribute("Product"));

		row.set("Version", SsasDriverInfo.getProductAttribute("Version"));

		row.set("Datasource", SsasDriverInfo.getProductAttribute("Datasource"));

		row.set("NodeId", SsasDriverInfo.getProductAttribute("NodeId"));

		row.set("HelpURL", SsasDriverInfo.getProductAttribute("HelpURL"));

		row.set("License", SsasDriverInfo.getProductAttribute("License"));
		row.set("Location", SsasDriverInfo.getProductAttribute("Location"));

		row.set("Environment", SsasDriverInfo.getProductAttribute("Environment"));

		row.set("DataSyncVersion", SsasDriverInfo.getProductAttribute("DataSyncVersion"));

		row.set("DataSyncCategory", SsasDriverInfo.getProductAttribute("DataSyncCategory"));

		rows.add(row);
		return rows;
	}

	/**
	 * Builds the NAME/VALUE rows of sys_sqlinfo, in a fixed order, from the connection's
	 * capabilities and settings. A DIALECT row appears only when that setting is set and isn't a
	 * DialectMarker.
	 */
	private List<Row> getSqlSupportRows(SsasConnection conn)
	throws OlapException {
		List rows = new ArrayList();

		// Without the aggs capability the row is still listed, with an empty value.
		String availableAggregates = "";
		if (hasCapability("aggs")) {
			availableAggregates = "AVG, COUNT, MAX, MIN, SUM, DISTINCT";
		}
		Row row = createSettingRow("AGGREGATE_FUNCTIONS", availableAggregates);
		rows.add(row);

		boolean canCount = hasCapability("count");
		row = createSettingRow("COUNT", canCount ? "YES" : "NO");
		rows.add(row);

		// The quote characters default to [ and ] when the connection has no setting.
		String openQuote = connection.getStringSetting(SetupKey.IdentifierOpenQuote,"[");
		rows.add(createSettingRow("IDENTIFIER_QUOTE_OPEN_CHAR", openQuote));

		String closeQuote = connection.getStringSetting(SetupKey.IdentifierCloseQuote,"]");
		rows.add(createSettingRow("IDENTIFIER_QUOTE_CLOSE_CHAR", closeQuote));

		StringBuilder stringBuffer = new StringBuilder();
		// Operators are joined with a comma and a space, as in "=, <, >". A null token array gives
		// an empty value.
		if (getOperatorTokens() != null) {
			for (String value : getOperatorTokens()) {
				if (stringBuffer.length() > 0) {
					stringBuffer.append(", ");
				}
				stringBuffer.append(value);
			}
		}
		String availableOperators = stringBuffer.toString();
		row = createSettingRow("SUPPORTED_OPERATORS", availableOperators);
		rows.add(row);

		// NO without groupby. Otherwise NO_RELATION or EQUALS_SELECT, with ", SQL_GB_COLLATE"
		// added for groupbycollate, as in "EQUALS_SELECT, SQL_GB_COLLATE".
		String groupBy = "NO";
		if (hasCapability("groupby")) {
			groupBy = "";
			if (hasCapability("groupbynorelation"))
				groupBy = "NO_RELATION";
			else
				groupBy = "EQUALS_SELECT";
			if (hasCapability("groupbycollate")) {
				groupBy = groupBy + ", SQL_GB_COLLATE";
			}

		}

		row = createSettingRow("GROUP_BY", groupBy);
		rows.add(row);

		// joins is checked before joinsfull, so a connection with both reports the shorter list.
		String ojCaps = "";
		if (hasCapability("joins")) {
			ojCaps = "LEFT, RIGHT, FULL, INNER";
		} else if (hasCapability("joinsfull")) {
			ojCaps = "NESTED, LEFT, RIGHT, INNER, NOT_ORDERED, ALL_COMPARISON_OPS";
		}

		// Both join rows print NO when neither capability is present; otherwise OJ_CAPABILITIES
		// gets the list and OUTER_JOINS gets YES.
		row = createSettingRow("OJ_CAPABILITIES", (!(hasCapability("joins")))
				&& (!(hasCapability("joinsfull"))) ? "NO" : ojCaps);
		rows.add(row);

		row = createSettingRow("OUTER_JOINS", (!(hasCapability("joins")))
				&& (!(hasCapability("joinsfull"))) ? "NO" : "YES");
		rows.add(row);

		// Same precedence as the joins: subqueries wins over subqueriesfull, and the row is NO
		// when neither is present.
		String subqueries = "";
		if (hasCapability("subqueries")) {
			subqueries = "COMPARISON, EXISTS, IN";
		} else if (hasCapability("subqueriesfull")) {
			subqueries = "COMPARISON, EXISTS, IN, CORRELATED_SUBQUERIES, QUANTIFIED";
		}
		row = createSettingRow("SUBQUERIES", (!(hasCapability("subqueries")))
				&& (!(hasCapability("subqueriesfull"))) ? "NO" : subqueries);
		rows.add(row);

		// The function settings go through the format helpers, which fall back to fixed lists when
		// the setting is empty.
		String stringFunctions = connection
				.getStringSetting(SetupKey.StringFunctions);
		stringFunctions = formatStringFunctions(stringFunctions);
		row = createSettingRow("STRING_FUNCTIONS", stringFunctions);
		rows.add(row);

		String numericFunctions = connection
				.getStringSetting(SetupKey.NumericFunctions);
		numericFunctions = formatNumericFunctions(numericFunctions);
		row = createSettingRow("NUMERIC_FUNCTIONS", numericFunctions);
		rows.add(row);

		String timeDateFunctions = connection
				.getStringSetting(SetupKey.TimeDateFunctions);
		timeDateFunctions = formatTimeDateFunctions(timeDateFunctions);
		row = createSettingRow("TIMEDATE_FUNCTIONS", timeDateFunctions);
		rows.add(row);

		// These settings default to null, so an unset one gives a row whose VALUE is null rather
		// than a missing row.
		rows.add(createSettingRow("REPLICATION_SKIP_TABLES",
				connection.getStringSetting(SetupKey.ReplicationSkipTables, (String) null)));
		rows.add(createSettingRow("REPLICATION_TIMECHECK_COLUMNS",
				connection.getStringSetting(SetupKey.ReplicationTimeCheckColumns, (String) null)));
		rows.add(createSettingRow("IDENTIFIER_PATTERN",
				connection.getStringSetting(SetupKey.IdentifierPattern, (String) null)));
		rows.add(createSettingRow("SUPPORT_TRANSACTION",
				connection.getBooleanSetting(SetupKey.SupportTransaction, false) ? "YES" : "NO"));

		Object dialect = connection.getSettingValue(SetupKey.Dialect);
		if ((dialect != null) && 
		  (!(dialect instanceof DialectMarker)))
		{
			rows.add(createSettingRow("DIALECT", (String) dialect));
		}

		rows.add(createSettingRow("KEY_PROPERTIES",
				connection.getStringSetting(SetupKey.KeyProperties, (String) null)));

		rows.add(createSettingRow("SUPPORTS_MULTIPLE_SCHEMAS",
				connection.getBooleanSetting(SetupKey.SupportsMultipleSchemas, false) ? "YES" : "NO"));

		rows.add(createSettingRow("SUPPORTS_MULTIPLE_CATALOGS",
				connection.getBooleanSetting(SetupKey.SupportsMultipleCatalogs, false) ? "YES" : "NO"));

		// The names become DATASYNCVERSION and DATASYNCCATEGORY, in the upper case used by the
		// other names.
		rows.add(createSettingRow("DataSyncVersion".toUpperCase(),
				SsasDriverInfo.getProductAttribute("DataSyncVersion")));

		rows.add(createSettingRow("DataSyncCategory".toUpperCase(),
				SsasDriverInfo.getProductAttribute("DataSyncCategory")));

		// SUPPORTSENHANCEDSQL uses lower-case true or false, while the other flag rows here use
		// YES or NO.
		rows.add(createSettingRow("SUPPORTSENHANCEDSQL", hasSubqueryNode(conn) ? "true" : "false"));

		// Any one of bulkinsert, bulkupdate or bulkdelete is enough for YES.
		boolean supportsBatchOperations = (connection
				.hasCapability("bulkinsert"))
				|| (connection.hasCapability("bulkupdate"))
				|| (connection.hasCapability("bulkdelete"));

		rows.add(createSettingRow("SUPPORTS_BATCH_OPERATIONS",
				supportsBatchOperations ? "YES" : "NO"));

		rows.add(createSettingRow("SQL_CAP", getSqlCapabilities()));

		// The PreferredCacheOptions setting is cast to String, so it must hold a String or be
		// null.
		rows.add(createSettingRow("PREFERRED_CACHE_OPTIONS", (String) connection.getSettingValue(SetupKey.PreferredCacheOptions)));

		// This flag comes from the global settings rather than from the connection.
		rows.add(createSettingRow("ENABLE_EF_ADVANCED_QUERY", Settings.global.getBooleanSetting(SetupKey.EnableEFAdvancedQuery, false) ? "YES" : "NO"));

		return rows;
	}

	/**
	 * Walks every SetupKey and lists the keys that have a global value. Strings, booleans and
	 * integers use toString, and string arrays are joined with commas without spaces, so {a, b}
	 * gives a,b. Other value types are left out.
	 */
	private static List<Row> getSessionPropertyRows() throws OlapException {
		List rows = new ArrayList();

		SetupKey[] keys = SetupKey.values();
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				SetupKey key = keys[i];
				Object values = Settings.global.getSettingValue(key);
				if (values != null) {
					if ((values instanceof String) || (values instanceof Boolean) || (values instanceof Integer)) {
						rows.add(createNamedRow(key.name(), values.toString()));
					} else if ((values instanceof String[])){
						StringBuffer temp = new StringBuffer();
						for (int j=0; j < ((String[])values).length; j++) {
							if (j != 0)
								temp.append(",");
							temp.append(((String[])values)[j]);
						}
						rows.add(createNamedRow(key.name(), temp.toString()));
					}
				}
			}
		}
		return rows;
	}

	/**
	 * Reports whether the connection's node chain contains a SubqueryNode. A null first node gives
	 * false.
	 */
	private static boolean hasSubqueryNode(SsasConnection connection) {
		boolean found = false;

		Node node = connection.getFirstNode();
		// The node chain is walked even after a SubqueryNode is found, up to its end or a node
		// whose next one can't be had. Once found is true it stays true.
		while (node != null) {
			if ((node instanceof SubqueryNode)) {
				found = true;
			}
			try {
				node = node.getNext();
			} catch (Exception e) {
				break;
			}
		}
		return found;
	}

	private static String formatStringFunctions(
			String stringFunctions) {
		// Each piece from StringUtils.split is trimmed, upper-cased and joined with "," without
		// spaces. An empty setting reports the fixed default list instead.
		if (!(StringUtils.isNullOrEmpty(stringFunctions))) {
			StringBuilder stringBuffer = new StringBuilder();
			String[] values = StringUtils.split(
					stringFunctions, ',');
			String[] parts;
			int j = (parts = values).length;
			for (int i = 0; i < j; i++) { String value = parts[i];

				// Example: the setting " left, concat " becomes LEFT,CONCAT.
				value = value.trim();

				if (stringBuffer.length() > 0) {
					stringBuffer.append(",");
				}
				stringBuffer.append(value.toUpperCase());
			}
			stringFunctions = stringBuffer.toString();
		} else {
			stringFunctions = "ASCII,CHAR,CONCAT,LEFT,LTRIM,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING";
		}
		return stringFunctions;
	}

	/**
	 * Same trimming, upper-casing and joining as formatStringFunctions, with its own fixed default
	 * list.
	 */
	private static String formatNumericFunctions(
			String numericFunctions) {
		if (!(StringUtils.isNullOrEmpty(numericFunctions))) {
			StringBuilder stringBuffer = new StringBuilder();
			String[] values = StringUtils.split(
					numericFunctions, ',');
			String[] parts;
			int j = (parts = values).length;
			for (int i = 0; i < j; i++) { String value = parts[i];

				value = value.trim();

				if (stringBuffer.length() > 0) {
					stringBuffer.append(",");
				}
				stringBuffer.append(value.toUpperCase());
			}
			numericFunctions = stringBuffer.toString();
		} else {
			numericFunctions = "ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
		}
		return numericFunctions;
	}

	/**
	 * Same rules again, with a four-name default list for date and time functions.
	 */
	private static String formatTimeDateFunctions(
			String timeDateFunctions) {
		if (!(StringUtils.isNullOrEmpty(timeDateFunctions))) {
			StringBuilder stringBuffer = new StringBuilder();
			String[] values = StringUtils.split(
					timeDateFunctions, ',');
			String[] parts;
			int j = (parts = values).length;
			for (int i = 0; i < j; i++) { String value = parts[i];

				value = value.trim();

				if (stringBuffer.length() > 0) {
					stringBuffer.append(",");
				}
				stringBuffer.append(value.toUpperCase());
			}
			timeDateFunctions = stringBuffer.toString();
		} else {
			timeDateFunctions = "CURRENT_DATE,CURRENT_TIMESTAMP,MONTH,YEAR";
		}
		return timeDateFunctions;
	}

	/**
	 * Writes upper-case NAME and VALUE cells to match the sys_sqlinfo schema.
	 */
	private static Row createSettingRow(String name, String value)
			throws OlapException {
		Row row = RowFactory.createRow();
		row.set("NAME", name);
		row.set("VALUE", value);
		return row;
	}

	/**
	 * Writes Name and Value cells, used for sys_options rows.
	 */
	private static Row createNamedRow(String name, String value)
			throws OlapException {
		Row row = RowFactory.createRow();
		row.set("Name", name);
		row.set("Value", value);
		return row;
	}

	private boolean hasCapability(String capability) {
		return connection.hasCapability(capability);
	}

	/**
	 * SQL_CAP is filled with the driver's reserved keyword text from SsasDriverInfo.
	 */
	private static String getSqlCapabilities() {
		return SsasDriverInfo.getReservedKeywords();
	}

	private static String getIsUpdateable(TableInfo table, String type)
	throws OlapException {
		boolean isUpdateable;
		// A null or empty type lets the table's own type decide. The default is false for VIEW and
		// true otherwise, and the table's IsUpdateable attribute is passed through StringUtils.parseBoolean
		// with that default.
		if (StringUtils.isNullOrEmpty(type)) {
			type = table.getType();
		}

		if (StringUtils.equalsIgnoreCase("VIEW", type)) {
			isUpdateable = false;
		} else {
			isUpdateable = true;
		}

		// Example: a view whose attribute is "true" gives "true", a table with no attribute gives
		// "true", and a view with no attribute gives "false".
		String value = table.getAttribute("IsUpdateable");
		value = StringUtils.parseBoolean(value, isUpdateable) ? "true" : "false";

		return value;
	}

	private static String[] getOperatorTokens() {
		return SsasDriverInfo.getOperatorTokens();
	}

	/**
	 * Loads the table and view custom columns first, so neither list is null when it is copied
	 * below.
	 */
	private static List<CustomColumn> loadCustomTablesViews()
	throws OlapException {
		loadCustomTables();
		loadCustomViews();

		List customTablesViews = new ArrayList();
		// Table entries come first, in setting order.
		for (CustomColumn customTable : customTables) {
			customTablesViews.add(customTable);
		}
		// every view column is appended, so the list stays aligned with the values built per row
		for (CustomColumn customView : customViews) {
			for (CustomColumn customTablesView : (List<CustomColumn>) customTablesViews) {
				if (customTablesView.matches(customView)) {
				}
			}
			customTablesViews.add(customView);
		}
		return customTablesViews;
	}

	/**
	 * Each load helper reads its setting only on first use. After that the cached list, empty or
	 * not, is reused for the life of the class.
	 */
	private static void loadCustomCatalogs() throws OlapException {
		if (customCatalogs == null)
			customCatalogs = loadCustomColumns(SetupKey.CustomizedSysCatalogs);
	}

	/**
	 * customTables feeds sys_tables directly and, through loadCustomTablesViews, the table half of
	 * sys_tablesviews.
	 */
	private static void loadCustomTables() throws OlapException
	{
		if (customTables == null)
			customTables = loadCustomColumns(SetupKey.CustomizedSysTables);
	}

	/**
	 * customViews feeds sys_views directly and the view half of sys_tablesviews.
	 */
	private static void loadCustomViews()
	throws OlapException {
		if (customViews == null)
			customViews = loadCustomColumns(SetupKey.CustomizedSysViews);
	}

	/**
	 * customColumns supplies the extra cells of sys_tablecolumns rows and the matching schema
	 * columns.
	 */
	private static void loadCustomTableColumns()
	throws OlapException {
		if (customColumns == null)
			customColumns = loadCustomColumns(SetupKey.CustomizedSysTableColumns);
	}

	/**
	 * customViewColumns supplies the extra cells of sys_viewcolumns rows and the matching schema
	 * columns.
	 */
	private static void loadCustomViewColumns()
	throws OlapException {
		if (customViewColumns == null)
			customViewColumns = loadCustomColumns(SetupKey.CustomizedSysViewColumns);
	}

	/**
	 * Returns one value per criterion that OperandResolver.findOperands finds for the column, in
	 * that order, or null when there is none.
	 */
	private String[] resolveValues(SelectQuery query, String columnName, ParameterCollection parameters)
			throws Exception {
		Criteria[] criteria = OperandResolver.findOperands(query.getWhere(), columnName);

		if ((criteria == null) || (criteria.length == 0)) {
			return null;
		}
		String[] values = new String[criteria.length];

		for (int i = 0; i < criteria.length; i++) {
			// A parameter marker takes the bound parameter's value. A marker with no matching
			// parameter is a 400 error naming it.
			if (OperandUtils.isParameterMarker(criteria[i])) {
				Parameter param = OperandResolver.findParameter(parameters, ((Literal) criteria[i]).getValue());
				if (param == null) {
					throw ErrorBuilder.create(400,
							Messages.format("Parameter {0} was not found in the parameter collection.", new Object[]{((Literal) criteria[i]).getValue()}));
				}

				values[i] = param.getValue();
			} else {
				// Any other criterion is evaluated and its text is stored.
				Value value = criteria[i].evaluate();

				if (value.getType() == ValueType.NULL) {
					values[i] = null;
				}
				values[i] = value.toText((String) null);
			}
		}

		return values;
	}

	/**
	 * The plain lookup for exact values: resolveColumnValue with false as filterLogicalOperator.
	 */
	private String getColumnValue(SelectQuery query, String columnName, ParameterCollection parameters)
			throws Exception {
		return resolveColumnValue(query, columnName, parameters, false);
	}

	private String resolveColumnValue(SelectQuery query, String columnName, ParameterCollection parameters, boolean filterLogicalOperator)
			throws Exception {
		// Without a matching select expression, both names stay as the given column name and only
		// one lookup is made.
		String val = columnName;
		String realColumnName = columnName;
		// The first select expression whose getName() or getAlias() matches the name, ignoring case, decides
		// the names to search. The getAlias() name is tried first, then the getName() name when the two differ.
		for (Expression expression : query.getColumns()) {
			if ((!(columnName.equalsIgnoreCase(expression.getName())))
					&& (!(columnName.equalsIgnoreCase(expression.getAlias())))) {
				continue;
			}
			// Example: for SELECT TableName AS t, a lookup of TableName sets val to t and
			// realColumnName to TableName, so a criterion on t is tried before one on TableName.
			val = expression.getAlias();
			realColumnName = expression.getName();
			break;
		}

		String value = getCriteriaValue(query, val, parameters, filterLogicalOperator);

		// A null result from the first lookup falls back to the real name only when the two names
		// differ, ignoring case.
		if (value == null) {
			if (!(val.equalsIgnoreCase(realColumnName))) {
				value = getCriteriaValue(query, realColumnName, parameters, filterLogicalOperator);
			}

		}

		return value;
	}

	/**
	 * Finds the single criterion for columnName in the WHERE and turns it into text. It returns
	 * null when there is no such criterion or it evaluates to NULL.
	 */
	private String getCriteriaValue(SelectQuery query, String columnName, ParameterCollection parameters, boolean filterLogicalOperator)
			throws Exception {
		Criteria criteria = OperandResolver.findOperand(query.getWhere(), columnName, filterLogicalOperator);

		if (criteria == null) {
			return null;
		}
		String value = null;

		// A parameter marker is replaced by its bound value, and a missing parameter throws a 400
		// error naming it.
		if (OperandUtils.isParameterMarker(criteria)) {
			Parameter param = OperandResolver.findParameter(parameters, ((Literal) criteria).getValue());
			if (param == null) {
				throw ErrorBuilder.create(400,
						Messages.format("Parameter {0} was not found in the parameter collection.", new Object[]{((Literal) criteria).getValue()}));
			}

			value = param.getValue();
		} else {
			Value result = criteria.evaluate();

			if (result.getType() == ValueType.NULL){
				return null;
			}
			value = result.toText((String) null);
		}

		return value;
	}

	/**
	 * name is the output column and source is the key passed to the info object's getAttribute(source) to
	 * fetch the cell value.
	 */
	private class CustomColumn
	{
		public String name;
		public String source;

		public CustomColumn(String name, String source) {
			this.name = name;
			this.source = source;
		}

		/**
		 * Compares only names, through StringUtils.equalsIgnoreCase. Sources play no part.
		 */
		public boolean matches(CustomColumn column)
		{
			String key = this.name;
			if (StringUtils.equalsIgnoreCase(key, column.name)) {
				return true;
			}

			return false;
		}
	}
	
}
