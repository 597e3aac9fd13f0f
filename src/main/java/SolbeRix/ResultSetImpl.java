package SolbeRix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

/**
 * The result of a SELECT on a sys_* table: the rows the provider built (cells by name), kept
 * when the WHERE holds or cannot be told on them (a parameter the provider applied), grouped
 * when the query aggregates (GROUP BY, HAVING, COUNT, SUM, AVG, MIN, MAX), projected onto the
 * select list over the table's layout, then ordered and cut by ORDER BY, OFFSET and LIMIT.
 * Cells a row never set read as null; cells not in the layout are only seen by the WHERE.
 */
class ResultSetImpl extends MemoryResultSet {
	ResultSetImpl(List rows, SelectQuery query, SsasConnection connection, Object owner) throws OlapException {
		super(columnsOf(query));
		SelectStatement select = query.getStatement();
		ColumnCollection layout = layoutOf(select);
		List<Expression> items = items(select, layout);
		boolean aggregated = !select.getGroupBy().isEmpty();
		for (Expression e : items)
			aggregated |= QueryAnalysis.hasAggregate(e);
		// The kept rows in groups: a row a group, or a group a GROUP BY value (one in all without GROUP BY).
		List<List<Function<Expression, Object>>> groups = new ArrayList<List<Function<Expression, Object>>>();
		Map<List<Object>, List<Function<Expression, Object>>> byKey = new HashMap<List<Object>, List<Function<Expression, Object>>>();
		if (aggregated && select.getGroupBy().isEmpty()) {
			groups.add(new ArrayList<Function<Expression, Object>>());
			byKey.put(new ArrayList<Object>(), groups.get(0));
		}
		for (Object o : rows) {
			Row row = (Row)o;
			Function<Expression, Object> values = e -> e instanceof ColumnReference ? row.get(layoutName(layout, e.getName())) : null;
			Value where = select.getWhere() == null ? Value.TRUE : select.getWhere().evaluate(values);
			if (where.equals(false) || (where.isNull() && !where.isUnknown()))
				continue;
			List<Object> key = new ArrayList<Object>();
			for (Object g : select.getGroupBy())
				key.add(((Expression)g).evaluate(values).getObject());
			List<Function<Expression, Object>> group = aggregated ? byKey.get(key) : null;
			if (group == null) {
				groups.add(group = new ArrayList<Function<Expression, Object>>());
				byKey.put(key, group);
			}
			group.add(values);
		}
		List<Vector<Object>> out = new ArrayList<Vector<Object>>();
		List<List<Value>> keys = new ArrayList<List<Value>>();
		for (List<Function<Expression, Object>> group : groups) {
			Function<Expression, Object> values = e -> QueryAnalysis.isAggregate(e) ? aggregate((FunctionExpression)e, group)
				: group.isEmpty() ? null : group.get(0).apply(e);
			if (select.getHaving() != null && !select.getHaving().evaluate(values).equals(true))
				continue;
			Vector<Object> row = new Vector<Object>();
			for (Expression e : items)
				row.add(e.evaluate(values).toText(null));
			// ORDER BY reads a select item's alias, else the table's column.
			Function<Expression, Object> sort = e -> {
				for (int i = 0; i < items.size(); i++)
					if (e instanceof ColumnReference && items.get(i).hasAlias() && items.get(i).getAlias().equalsIgnoreCase(e.getName()))
						return row.get(i);
				return values.apply(e);
			};
			List<Value> key = new ArrayList<Value>();
			for (Object o : select.getOrderBy())
				key.add(((Expression)o).evaluate(sort));
			out.add(row);
			keys.add(key);
		}
		QueryExecutor.addSorted(this, select, out, keys);
	}

	/** COUNT, SUM, AVG, MIN or MAX of the argument over the rows of a group; COUNT(*) counts them all. */
	private static Object aggregate(FunctionExpression f, List<Function<Expression, Object>> group) {
		String name = f.getName().toUpperCase();
		Expression argument = f.getArguments().isEmpty() ? null : f.getArguments().get(0);
		double sum = 0;
		long count = 0;
		Value best = null;
		for (Function<Expression, Object> row : group) {
			Value v = argument == null || argument instanceof AllColumnsReference ? Value.TRUE : argument.evaluate(row);
			if (v.isNull())
				continue;
			count++;
			if ((name.equals("SUM") || name.equals("AVG")) && v.toNumber() != null)
				sum += v.toNumber();
			if (best == null || (name.equals("MIN") ? v.compareTo(best) < 0 : v.compareTo(best) > 0))
				best = v;
		}
		if (name.equals("COUNT"))
			return count;
		if (count == 0)
			return null;
		return name.equals("SUM") ? (Object)sum : name.equals("AVG") ? (Object)(sum / count) : best.getObject();
	}

	private static ColumnCollection layoutOf(SelectStatement select) {
		return select.getDataSource() == null ? null : select.getDataSource().getColumns();
	}

	/** The layout's spelling of a column name, or the name itself. */
	private static String layoutName(ColumnCollection layout, String name) {
		int i = layout == null ? -1 : layout.indexOf(name, null);
		return i < 0 ? name : layout.getColumnName(i);
	}

	/** The select items, * expanded to the layout's columns. */
	private static List<Expression> items(SelectStatement select, ColumnCollection layout) {
		List<Expression> items = new ArrayList<Expression>();
		for (Object o : select.getColumns()) {
			if (o instanceof AllColumnsReference && layout != null) {
				for (int i = 0; i < layout.size(); i++)
					items.add(new ColumnReference(layout.getColumnName(i)));
			} else {
				items.add((Expression)o);
			}
		}
		if (select.getColumns().isEmpty() && layout != null)
			for (int i = 0; i < layout.size(); i++)
				items.add(new ColumnReference(layout.getColumnName(i)));
		return items;
	}

	private static ColumnInfo[] columnsOf(SelectQuery query) {
		SelectStatement select = query.getStatement();
		ColumnCollection layout = layoutOf(select);
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		int ordinal = 0;
		for (Expression e : items(select, layout)) {
			int i = e instanceof ColumnReference && layout != null ? layout.indexOf(e.getName(), null) : -1;
			ColumnInfo c = i < 0 ? null : layout.getColumn(i);
			String name = e.hasAlias() || c == null ? e.getAlias() : c.getName();
			columns.add(c == null
				? ColumnInfo.create(null, ordinal++, null, null, null, null, name, name, Types.VARCHAR, "string", -1, -1, -1, true, true, false, false, false, null, null, null, null)
				: ColumnInfo.create(c, ordinal++, c.getCatalogName(), c.getSchemaName(), c.getTableName(), c.getTableName(), name, c.getName(), c.getType(), c.getTypeName(), c.getColumnSize(), c.getPrecision(), c.getScale(),
					c.isNullable(), c.isReadOnly(), c.isKey(), c.isUnique(), c.isAutoIncrement(), c.getDefaultValue(), c.getDescription(), c.getLabel(), null));
		}
		return columns.toArray(new ColumnInfo[0]);
	}
}
