/*
 * Turns a parsed SQL statement into one XMLA Execute call and wraps the rowset as an in-memory
 * result. execute registers the query, delegates to run, and in its finally reports rowCount,
 * which run sets only after the server answers. run resolves the cube's columns through the
 * connection's metadata and maps the select items to output columns. It then sorts measures and
 * levels, folds the WHERE in through slicer and deeper, and builds the MDX text. toResult serves
 * the passthrough path, where no column metadata is known beforehand.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a statement on the SSAS server through Execute. With UseMDX=true the text is sent as it
 * is. Otherwise a SELECT of a cube's measure and level columns becomes one MDX statement: the
 * measures on columns; on rows, each hierarchy once, at the deepest level the query names (the
 * flattened rowset carries the levels above it); and the WHERE's equalities on levels (joined by
 * AND), members by name, narrowing the set of a hierarchy on rows or else as the slicer. The
 * rowset comes back as the result's rows.
 */
public class SsasCommand extends Command {
	private final Request request;
	/**
	 * Stays -1 when run throws before the server answers, and execute reports that value.
	 */
	private int rowCount = -1;

	public SsasCommand(Request request) {
		super((SqlStatement)request.getStatement());
		this.request = request;
	}

	/** Runs the statement, listed in QueryRegistry (sys_querystats) while it runs. */
	public ResultSet execute(SsasConnection connection) throws Exception {
		// The connection's identity hash serves as the session key of the registry entry.
		QueryInfo info = QueryRegistry.begin(String.valueOf(System.identityHashCode(connection)), request.getText());
		try {
			return run(connection);
		} finally {
			QueryRegistry.end(info, rowCount);
		}
	}

	private ResultSet run(SsasConnection connection) throws Exception {
		// In passthrough mode no cube metadata is read: the columns come from the rowset itself.
		if (connection.isPassthrough()) {
			List<Row> rows = connection.execute(request.getText());
			rowCount = rows.size();
			return toResult(rows);
		}
		// Any null step in this chain leaves select null, so the statement is refused below.
		SelectStatement select = statement == null ? null : statement.getSelectQuery() == null ? null : statement.getSelectQuery().getStatement();
		if (select == null)
			throw new OlapException("SsasCommand", "Only SELECT queries can be run on the cubes; " + (statement == null ? "the statement" : statement.getOperation()) + " is not supported.");
		TableSource cube = select.getTable();
		if (cube == null || cube.hasInnerTable())
			throw new OlapException("SsasCommand", "A cube query needs one cube in FROM.");
		ColumnCollection columns = new ColumnCollection(connection.getMetadata().getColumns(cube.getCatalog(), cube.getSchema(), cube.getName()));
		// An empty column list means an unknown cube; SsasCatalog also gives none for a schema
		// other than Model.
		if (columns.size() == 0)
			throw new OlapException("SsasCommand", Messages.format("The table [{0}] does not exist.", new Object[]{cube.getName()}));

		List<ColumnInfo> output = new ArrayList<ColumnInfo>();
		for (Object item : select.getColumns()) {
			if (item instanceof AllColumnsReference) {
				for (int i = 0; i < columns.size(); i++)
					output.add(columns.getColumn(i));
			} else if (item instanceof ColumnReference) {
				ColumnInfo c = column(columns, ((ColumnReference)item).getName());
				// The output column is named by the item's alias and numbered by its place in the
				// output, keeping the cube column's type, size and scale.
				output.add(ColumnInfo.create(c, output.size(), c.getCatalogName(), c.getSchemaName(), c.getTableName(), c.getTableName(), ((ColumnReference)item).getAlias(), c.getName(), c.getType(),
						c.getTypeName(), c.getColumnSize(), c.getPrecision(), c.getScale(), true, true, false, false, false, null, c.getDescription(), null, null));
			} else {
				throw new OlapException("SsasCommand", "The select item " + item + " cannot be run as MDX.");
			}
		}

		// A measure named twice is written once; the check is a substring search of the text built
		// so far.
		StringBuilder measures = new StringBuilder();
		// Keyed by hierarchy unique name in first-seen order, so the crossjoin on rows follows the
		// select list.
		Map<String, ColumnInfo> onRows = new LinkedHashMap<String, ColumnInfo>();
		for (ColumnInfo c : output) {
			String unique = c.getAttribute("other:leveluniquename");
			// For example "[Measures].[Sales Amount]" joins the column axis, while
			// "[Date].[Calendar].[Year]" becomes a rows candidate for its hierarchy.
			if (!unique.toLowerCase().startsWith("[measures]."))
				deeper(onRows, c);
			else if (measures.indexOf(unique) < 0)
				measures.append(measures.length() > 0 ? ", " : "").append(unique);
		}
		Map<String, Object[]> conditions = new LinkedHashMap<String, Object[]>();
		slicer(select.getWhere(), columns, conditions);
		List<String> slicer = new ArrayList<String>();
		for (Object[] condition : conditions.values()) {
			// A condition on a hierarchy already on rows may deepen that hierarchy's level;
			// otherwise its member goes to the WHERE tuple.
			if (onRows.containsKey(((ColumnInfo)condition[0]).getAttribute("other:hierarchyuniquename")))
				deeper(onRows, (ColumnInfo)condition[0]);
			else
				slicer.add((String)condition[1]);
		}
		StringBuilder levels = new StringBuilder();
		for (ColumnInfo c : onRows.values()) {
			String unique = c.getAttribute("other:leveluniquename");
			Object[] condition = conditions.get(c.getAttribute("other:hierarchyuniquename"));
			// No condition gives level.MEMBERS, a condition on the same level gives {member}, and
			// one on a higher level gives DESCENDANTS(member, level), e.g. the Months under Year
			// 2020.
			levels.append(levels.length() > 0 ? " * " : "").append(condition == null ? unique + ".MEMBERS"
					: unique.equals(((ColumnInfo)condition[0]).getAttribute("other:leveluniquename")) ? "{" + condition[1] + "}"
					: "DESCENDANTS(" + condition[1] + ", " + unique + ")");
		}

		StringBuilder mdx = new StringBuilder("SELECT {").append(measures).append("} ON COLUMNS");
		if (levels.length() > 0)
			mdx.append(", NON EMPTY {").append(levels).append("} ON ROWS");
		// Doubling "]" keeps a closing bracket in the cube name from ending the MDX identifier.
		mdx.append(" FROM [").append(cube.getName().replace("]", "]]")).append(']');
		if (!slicer.isEmpty())
			mdx.append(" WHERE (").append(String.join(", ", slicer)).append(')');

		MemoryResultSet result = new MemoryResultSet(output.toArray(new ColumnInfo[0]));
		List<Row> rows = connection.execute(mdx.toString());
		rowCount = rows.size();
		for (Row row : rows) {
			Vector<Object> values = new Vector<Object>();
			for (ColumnInfo c : output)
				values.add(row.get(c.getAttribute("other:leveluniquename")));
			result.addRow(values);
		}
		return result;
	}

	private static ColumnInfo column(ColumnCollection columns, String name) throws OlapException {
		int i = columns.indexOf(name, null);
		// The table name in the message comes from the first column; run has already refused an
		// empty collection.
		if (i < 0)
			throw new OlapException("SsasCommand", Messages.format("The column [{0}] does not exist in the table [{1}].", new Object[]{name, columns.getColumn(0).getTableName()}));
		return columns.getColumn(i);
	}

	/** Keeps the deepest level of each hierarchy. */
	private static void deeper(Map<String, ColumnInfo> levels, ColumnInfo level) {
		ColumnInfo now = levels.get(level.getAttribute("other:hierarchyuniquename"));
		// A strictly higher level number replaces the current one; on equal numbers the first
		// level seen stays.
		if (now == null || Integer.parseInt(now.getAttribute("other:levelnumber")) < Integer.parseInt(level.getAttribute("other:levelnumber")))
			levels.put(level.getAttribute("other:hierarchyuniquename"), level);
	}

	/** Adds {level, member by name} by hierarchy for each level = value of the WHERE, one a hierarchy; anything else cannot be run. */
	private static void slicer(Criteria where, ColumnCollection columns, Map<String, Object[]> members) throws OlapException {
		if (where == null)
			return;
		// Only AND recurses; OR and any other form falls through to the exception.
		if (where instanceof LogicalCriteria && ((LogicalCriteria)where).getOperator().equals("AND")) {
			for (Criteria part : ((LogicalCriteria)where).getParts())
				slicer(part, columns, members);
			return;
		}
		if (where instanceof ComparisonCriteria) {
			ComparisonCriteria c = (ComparisonCriteria)where;
			if (c.getOperator().equals("=") && c.getLeft() instanceof ColumnReference && c.getRight() instanceof Literal) {
				ColumnInfo level = column(columns, c.getLeft().getName());
				String value = c.getRight().evaluate().toText(null);
				// Measures, null values and a second condition on one hierarchy (put returns the
				// earlier entry) all throw; e.g. Year = '2020' gives
				// [Date].[Calendar].[Year].[2020].
				if (!level.getAttribute("other:leveluniquename").toLowerCase().startsWith("[measures].") && value != null
						&& members.put(level.getAttribute("other:hierarchyuniquename"), new Object[]{level, level.getAttribute("other:leveluniquename") + ".[" + value.replace("]", "]]") + "]"}) == null)
					return;
			}
		}
		throw new OlapException("SsasCommand", "The condition " + where + " cannot be run as MDX: only level = value conditions joined by AND, one a hierarchy.");
	}

	/** The rowset of an MDX statement as it is: a column per cell of the first row, as text. */
	private static ResultSet toResult(List<Row> rows) {
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		List<String> names = new ArrayList<String>();
		if (!rows.isEmpty()) {
			// The column map holds each name's position, so this array restores the server's
			// column order; only the first row's columns are used.
			String[] ordered = new String[rows.get(0).getColumnMap().size()];
			for (Object e : rows.get(0).getColumnMap().entrySet())
				ordered[(Integer)((java.util.Map.Entry)e).getValue()] = (String)((java.util.Map.Entry)e).getKey();
			for (String name : ordered) {
				names.add(name);
				columns.add(ColumnInfo.create(null, columns.size(), null, null, null, null, name, name, java.sql.Types.VARCHAR,
						"string", -1, -1, -1, true, true, false, false, false, null, null, null, null));
			}
		}
		MemoryResultSet result = new MemoryResultSet(columns.toArray(new ColumnInfo[0]));
		for (Row row : rows) {
			Vector<Object> values = new Vector<Object>();
			for (String name : names)
				values.add(row.get(name));
			result.addRow(values);
		}
		return result;
	}
}
