package SolbeRix;

/**
 * A value in a statement: a column, a literal or a function call. The alias defaults to the
 * name.
 */
public abstract class Expression implements Criteria {
	protected String name;
	protected String alias;
	protected TableName table;
	protected DataType typeInfo;
	protected boolean quoted;

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias != null ? alias : getName();
	}

	/** True when the item was given an alias of its own. */
	public boolean hasAlias() {
		return alias != null;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public TableName getTable() {
		return table;
	}

	public DataType getTypeInfo() {
		return typeInfo;
	}

	public boolean isQuoted() {
		return quoted;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		SqlWriter.writeExpression(this, sb);
		return sb.toString();
	}
}
