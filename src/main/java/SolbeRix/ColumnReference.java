/*
 * A column, optionally qualified by table, alias, type and quoting, whose value comes from the row
 * function; the shorter constructors leave the unused parts null or false.
 */
package SolbeRix;

import java.util.function.Function;

/** A column, optionally qualified by its table. Its value is read from the row. */
public class ColumnReference extends Expression {
	public ColumnReference(String name) {
		this(null, name, null, null, false);
	}

	public ColumnReference(String name, String alias) {
		this(null, name, alias, null, false);
	}

	public ColumnReference(TableName table, String name) {
		this(table, name, null, null, false);
	}

	public ColumnReference(TableName table, String name, String alias, DataType typeInfo, boolean quoted) {
		this.table = table;
		this.name = name;
		this.alias = alias;
		this.typeInfo = typeInfo;
		this.quoted = quoted;
	}

	@Override
	public Value evaluate(Function<Expression, Object> row) {
		// With no row the value is Value.UNKNOWN; otherwise the row function is given this
		// reference itself as the key.
		return row == null ? Value.UNKNOWN : Value.of(row.apply(this));
	}
}
