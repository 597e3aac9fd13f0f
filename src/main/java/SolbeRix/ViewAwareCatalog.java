/*
 * Wraps an inner catalog with a list of view rules. getTables lists each rule's VIEWS names as
 * VIEW tables ahead of the inner catalog's tables. getColumns answers a listed view from the first
 * rule that names it, restamped with the connection's catalog and schema, and otherwise asks the
 * inner catalog. openCursor walks the statement with every rule and, when the visit reports true,
 * runs that statement directly on the connection instead of the base cursor path.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.List;

public class ViewAwareCatalog extends DelegatingCatalog {
     private DataConnection connection;
     private List<ViewRule> views;

    public ViewAwareCatalog(DataConnection connection, Catalog catalog) {
        super(connection, catalog);
        this.connection = connection;

        views = new ArrayList<ViewRule>();
    }

    public void addRule(ViewRule rule) {
        views.add(rule);
    }

     @Override
	public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
		String connectionCatalog = connection.getCatalog();
		String connectionSchema = connection.getSchema();
		// Views are looked up only when catalog and schema are null or match the connection's and
		// a table name is given.
		if ((catalog == null ||StringUtil.matches(catalog, connectionCatalog)) &&
			(schema == null ||StringUtil.matches(schema, connectionSchema)) &&
			StringUtil.isNullOrEmpty(table) == false) {
			String findTable = table;
			ColumnInfo[] columns = null;
			for (ViewRule rule : views) {
				String[] viewTables = rule.getList("VIEWS");
				int viewIndex = StringUtil.indexOf(viewTables, findTable);
				if (viewIndex >= 0) {
					// Takes the name as stored in the rule's list, so the returned columns carry
					// the view's own spelling.
					findTable = viewTables[viewIndex];
					columns = rule.getColumns(findTable);
					break;
				}
			}

			// When no rule lists the table, or the matching rule returns null, the inner catalog
			// answers instead.
			if (columns != null) {
				// Rewrites the array returned by the rule in place, stamping every column with the
				// connection catalog and schema and the view name.
				for (int i = 0; i < columns.length; i++) {
					ColumnInfo col = columns[i];
					columns[i] = ColumnInfo.create(col, col.getOrdinal(), connectionCatalog, connectionSchema, findTable, findTable,
											col.getColumnName(), col.getColumnName(), col.getDataType(), col.getTypeName(), col.getColumnSize(),
											col.getPrecision(), col.getScale(), col.isNullable(), col.isReadOnly(), col.isKey(),
											col.isUnique(), col.isAutoIncrement(), col.getDefaultValue(), col.getDescription(),
											col.getLabel(), col.getOptions());
				}

				return columns;
			}
		}

		return inner.getColumns(catalog, schema, table);
	}

    @Override
	public TableInfo[] getTables(String catalog, String schema, String nameFilter) throws Exception {
		TableList list = new TableList();

		String connectionCatalog = connection.getCatalog();
		String connectionSchema = connection.getSchema();

		if (views != null) {
			for (int i = 0; i < views.size(); i++) {
				for (String name : views.get(i).getList("VIEWS")) {
					// A null filter lists every view name; views always get the connection's
					// catalog and schema, whatever catalog and schema were requested.
					if (nameFilter == null ||StringUtil.matches(nameFilter, name))
						list.add(new TableInfo(connectionCatalog, connectionSchema, name, "VIEW", null, null, false, null));
				}
			}
		}

		if (inner != null)
			list.addAll(inner.getTables(catalog, schema, nameFilter));

		return list.toArray();
	}



	@Override
	public ResultSet openCursor(Command command, QueryOptions flags, int quirks) throws Exception {
		ViewFilterVisitor filterVisitor = new ViewFilterVisitor();
		// The statement the visitor walked is the same object that is then prepared and executed.
		if (filterVisitor.applyRules(views, command.getStatement())) {
			QueryExecutor cursor = new QueryExecutor();
			cursor.setConnection(connection);
			cursor.setStatement(command.getStatement());
			cursor.setMode(1);
			cursor.prepare();

			return cursor.execute(new QueryOptions());
		}

		return super.openCursor(command, flags, quirks);
	}

	class ViewFilterVisitor extends StatementVisitor {
		private List<ViewRule> views;

		public boolean applyRules(List<ViewRule> views, SqlStatement statement) throws Exception {
			this.views = views;
			return visit(statement);
		}

		@Override
		protected TableSource filterRow(TableSource ds) throws Exception {
			// function tables with an inner table are left to the base visitor
			if (ds.isFunctionTable() && ds.hasInnerTable())
				return super.filterRow(ds);
		
			TableSource newds = ds;

			for (ViewRule view : views) {
				// Each rule receives the previous rule's output, so the rules chain in list order.
				newds = view.apply(newds);
			}

			return newds;
		}
		
		@Override
		protected Expression filterColumn(Expression expr) throws Exception {
			// Only column references with no table of their own are rebound to the current table.
			if (expr instanceof ColumnReference && expr.getTable() == null) {
				TableSource ds = current.getTable();
				if (ds != null) {
					if (expr instanceof AllColumnsReference)
						return new AllColumnsReference(ds);
				
					TableSource cached = ds;

					for (ViewRule view : views) {
						ds = view.apply(ds);
					}
				
					// A rule replacing the table makes this a different object, and only then is
					// the column rebuilt against the replacement.
					if (cached != ds)
						return new ColumnReference(ds, expr.getName(), expr.getAlias(), expr.getTypeInfo(), expr.isQuoted());
				}
			}

			return super.filterColumn(expr);
		}

	}
}
