/*
 * Holds the parts of a SELECT as mutable fields with getters and setters, and exposes one
 * SelectQuery view bound to this instance. Some setters replace null with an empty list, while
 * others store null as given. clone makes the list fields independent but shares the criteria and
 * the data source.
 */
package SolbeRix;

/**
 * A SELECT and its parts. SsasMetadataProvider reads it through getSelectQuery(), a SelectQuery
 * over this.
 */
public class SelectStatement extends QueryDefinition implements Cloneable {
	/**
	 * The default group-by mode, stored beside the group-by list by setGroupBy.
	 */
	public static final int GROUP_BY_PLAIN = 0;

	private ExpressionList columns = new ExpressionList();
	private ExpressionList tables = new ExpressionList();
	private ExpressionList joins = new ExpressionList();
	private ExpressionList groupBy = new ExpressionList();
	private int groupByMode = GROUP_BY_PLAIN;
	private ExpressionList orderBy = new ExpressionList();
	private CriteriaTree where;
	private CriteriaTree having;
	private Criteria offset;
	private Criteria limit;
	private boolean distinct;
	private SysTableDataSource dataSource;

	/**
	 * Created once per instance and returned by getSelectQuery. clone gives the copy its own view,
	 * since a copied field would still point at this statement.
	 */
	private SelectQuery view = new SelectQuery(this);

	/**
	 * The context argument is not kept.
	 */
	public SelectStatement(Object context) {
	}

	@Override
	public SelectQuery getSelectQuery() {
		return view;
	}

	@Override
	public Operation getOperation() {
		return Operation.SELECT;
	}

	public ExpressionList getColumns() {
		return columns;
	}

	/**
	 * This is the same list as getColumns, so items added through addField show in both.
	 */
	public ExpressionList getFields() {
		return columns;
	}

	public void setColumns(ExpressionList columns) {
		// Null becomes an empty list, so addField never meets a null list.
		this.columns = columns == null ? new ExpressionList() : columns;
	}

	public void addField(Expression field) {
		columns.add(field);
	}

	public ExpressionList getTables() {
		return tables;
	}

	public void setTables(ExpressionList tables) {
		this.tables = tables == null ? new ExpressionList() : tables;
	}

	/** The first FROM item, or null. */
	public TableSource getTable() {
		if (tables.isEmpty())
			return null;
		Object first = tables.get(0);
		// When the first item is a bare TableName, a new TableSource is built around it on every
		// call, with a null second argument. Any other item type fails the cast.
		return first instanceof TableSource ? (TableSource)first : new TableSource((TableName)first, null);
	}

	/** Makes the item the only FROM item; null leaves no FROM. */
	public void setTable(TableSource table) {
		// A new list replaces the old one instead of clearing it, so a list that getTables
		// returned earlier keeps its items.
		tables = new ExpressionList();
		if (table != null)
			tables.add(table);
	}

	public void setFrom(TableName table) {
		setTable(new TableSource(table, null));
	}

	public void setJoins(ExpressionList joins) {
		// Unlike setColumns and setTables, this setter and the group-by and order-by setters store
		// null as given.
		this.joins = joins;
	}

	public CriteriaTree getWhere() {
		return where;
	}

	public void setWhere(CriteriaTree where) {
		this.where = where;
	}

	@Override
	public CriteriaTree getWhereClause() {
		return where;
	}

	public CriteriaTree getHaving() {
		return having;
	}

	public void setHaving(CriteriaTree having) {
		this.having = having;
	}

	public ExpressionList getGroupBy() {
		return groupBy;
	}

	public int getGroupByMode() {
		return groupByMode;
	}

	public void setGroupBy(ExpressionList groupBy, int mode) {
		this.groupBy = groupBy;
		this.groupByMode = mode;
	}

	public ExpressionList getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(ExpressionList orderBy) {
		this.orderBy = orderBy;
	}

	public Criteria getOffset() {
		return offset;
	}

	public void setOffset(Criteria offset) {
		this.offset = offset;
	}

	public Criteria getLimit() {
		return limit;
	}

	public void setLimit(Criteria limit) {
		this.limit = limit;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	@Override
	public TableReference getSource() {
		return getTable();
	}

	public SysTableDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(SysTableDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/** A copy whose lists are new lists, so changing the copy leaves this query alone. */
	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so where, having, offset, limit and dataSource
			// stay shared with this statement.
			SelectStatement copy = (SelectStatement)super.clone();
			copy.view = new SelectQuery(copy);
			// copyOf rebuilds each list with the same elements, so the copy's lists can change
			// without touching this query. A null list becomes an empty one in the copy.
			copy.columns = copyOf(columns);
			copy.tables = copyOf(tables);
			copy.joins = copyOf(joins);
			copy.groupBy = copyOf(groupBy);
			copy.orderBy = copyOf(orderBy);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ExpressionList copyOf(ExpressionList list) {
		ExpressionList copy = new ExpressionList();
		if (list != null)
			copy.addAll(list);
		return copy;
	}
}
