/*
 * Pairs a sort expression with a descending flag; evaluation is passed straight to the wrapped
 * expression.
 */
package SolbeRix;

import java.util.function.Function;

/** An ORDER BY item: the expression and its direction. */
public class OrderItem extends Expression {
	private Expression expression;
	private boolean descending;

	public OrderItem(Expression expression, boolean descending) {
		this.expression = expression;
		this.descending = descending;
		// Name and table are copied at construction, so later changes to them in the wrapped
		// expression are not seen here.
		this.name = expression.getName();
		this.table = expression.getTable();
	}

	public Expression getExpression() {
		return expression;
	}

	public boolean isDescending() {
		return descending;
	}

	@Override
	public Value evaluate(Function<Expression, Object> row) {
		return expression.evaluate(row);
	}
}
