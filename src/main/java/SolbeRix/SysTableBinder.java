package SolbeRix;

import java.util.Hashtable;

/**
 * Checks a SELECT on a sys_* table against its layout: every column of the select list and of
 * the WHERE must be in the layout (or * for all), except the WHERE-only inputs ForeignKeyType and
 * ConnectionId.
 */
class SysTableBinder {
	SysTableBinder(SsasConnection connection) {
	}

	void bind(Statement statement, Hashtable<String, ColumnCollection> layouts) throws OlapException {
		SelectStatement select = statement.getSelectQuery() == null ? null : statement.getSelectQuery().getStatement();
		if (select == null || select.getTable() == null)
			return;
		ColumnCollection layout = layouts.get(select.getTable().getName().toLowerCase());
		if (layout == null)
			return;
		for (Object item : select.getColumns())
			bind(item, layout, false);
		bind(select.getWhere(), layout, true);
	}

	private void bind(Object c, ColumnCollection layout, boolean inWhere) throws OlapException {
		if (c instanceof AllColumnsReference) {
			return;
		} else if (c instanceof ColumnReference) {
			String name = ((ColumnReference)c).getName();
			if (layout.indexOf(name, null) < 0 && !(inWhere && (name.equalsIgnoreCase("ForeignKeyType") || name.equalsIgnoreCase("ConnectionId"))))
				throw new OlapException("", Messages.format("The column [{0}] does not exist in the table [{1}].",
						new Object[]{name, layout.size() > 0 ? layout.getColumn(0).getTableName() : ""}));
		} else if (c instanceof ComparisonCriteria) {
			bind(((ComparisonCriteria)c).getLeft(), layout, inWhere);
			for (Expression e : ((ComparisonCriteria)c).getValues())
				bind(e, layout, inWhere);
		} else if (c instanceof LogicalCriteria) {
			for (Criteria part : ((LogicalCriteria)c).getParts())
				bind(part, layout, inWhere);
		} else if (c instanceof FunctionExpression) {
			for (Expression e : ((FunctionExpression)c).getArguments())
				bind(e, layout, inWhere);
		}
	}
}
