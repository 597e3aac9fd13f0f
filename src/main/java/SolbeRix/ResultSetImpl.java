package SolbeRix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

/**
 * The result of a SELECT on a sys_* table: the rows the provider built (cells by name), kept
 * when the WHERE does not rule them out, projected onto the select list over the table's layout.
 * Cells a row never set read as null; cells not in the layout are only seen by the WHERE.
 */
class ResultSetImpl extends MemoryResultSet {
	ResultSetImpl(List rows, SelectQuery query, SsasConnection connection, Object owner) throws OlapException {
		super(columnsOf(query));
		SelectStatement select = query.getStatement();
		ColumnCollection layout = layoutOf(select);
		List<String> cells = cellNames(select, layout);
		List<Expression> items = items(select, layout);
		for (Object o : rows) {
			Row row = (Row)o;
			Function<Expression, Object> values = e -> e instanceof ColumnReference ? row.c(layoutName(layout, e.getName())) : null;
			if (select.getWhere() != null && select.getWhere().evaluate(values).equals(false))
				continue;
			Vector<Object> out = new Vector<Object>();
			for (int i = 0; i < items.size(); i++)
				out.add(cells.get(i) != null ? row.c(cells.get(i)) : items.get(i).evaluate(values).a(null));
			addRow(out);
		}
	}

	private static ColumnCollection layoutOf(SelectStatement select) {
		return select.getDataSource() == null ? null : select.getDataSource().getColumns();
	}

	/** The layout's spelling of a column name, or the name itself. */
	private static String layoutName(ColumnCollection layout, String name) {
		int i = layout == null ? -1 : layout.e(name, null);
		return i < 0 ? name : layout.g(i);
	}

	/** The select items, * expanded to the layout's columns. */
	private static List<Expression> items(SelectStatement select, ColumnCollection layout) {
		List<Expression> items = new ArrayList<Expression>();
		for (Object o : select.getColumns()) {
			if (o instanceof AllColumnsReference && layout != null) {
				for (int i = 0; i < layout.b(); i++)
					items.add(new ColumnReference(layout.g(i)));
			} else {
				items.add((Expression)o);
			}
		}
		if (select.getColumns().isEmpty() && layout != null)
			for (int i = 0; i < layout.b(); i++)
				items.add(new ColumnReference(layout.g(i)));
		return items;
	}

	/** Per output column, the row cell it shows, or null for a computed value. */
	private static List<String> cellNames(SelectStatement select, ColumnCollection layout) {
		List<String> names = new ArrayList<String>();
		for (Expression e : items(select, layout))
			names.add(e instanceof ColumnReference ? layoutName(layout, e.getName()) : null);
		return names;
	}

	private static ColumnInfo[] columnsOf(SelectQuery query) {
		SelectStatement select = query.getStatement();
		ColumnCollection layout = layoutOf(select);
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		int ordinal = 0;
		for (Expression e : items(select, layout)) {
			int i = e instanceof ColumnReference && layout != null ? layout.e(e.getName(), null) : -1;
			ColumnInfo c = i < 0 ? null : layout.b(i);
			String name = e.hasAlias() || c == null ? e.getAlias() : c.h();
			columns.add(c == null
				? ColumnInfo.create(null, ordinal++, null, null, null, null, name, name, Types.VARCHAR, "string", -1, -1, -1, true, true, false, false, false, null, null, null, null)
				: ColumnInfo.create(c, ordinal++, c.e(), c.f(), c.g(), c.g(), name, c.h(), c.i(), c.getTypeName(), c.k(), c.l(), c.m(),
					c.r(), c.s(), c.t(), c.isUnique(), c.u(), c.getDefaultValue(), c.v(), c.getLabel(), null));
		}
		return columns.toArray(new ColumnInfo[0]);
	}
}
