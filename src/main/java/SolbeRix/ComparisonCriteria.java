/*
 * Evaluates one comparison in SQL three-valued logic: the left side is evaluated first, then IS
 * NULL, IN or a single compare is chosen by operator text, with a leading "NOT " handled by
 * negating the result. Each compare goes through compare, which sends UNKNOWN and NULL operands
 * straight through before comparing values.
 */
package SolbeRix;

import java.util.function.Function;

/**
 * left op right, where op is =, <>, <, >, <=, >=, LIKE, NOT LIKE, IN, NOT IN, IS NULL or
 * IS NOT NULL. IN keeps its list in values; getRightOperand() is then the first entry.
 */
public class ComparisonCriteria extends CriteriaTree {
	private Expression left;
	private String operator;
	private ExpressionList<Expression> values;

	public ComparisonCriteria(Expression left, String operator, ExpressionList<Expression> values) {
		this.left = left;
		// Upper-casing lets every operator test below match text written in any case, e.g. "not
		// like" becomes "NOT LIKE".
		this.operator = operator.toUpperCase();
		this.values = values == null ? new ExpressionList<Expression>() : values;
	}

	public ComparisonCriteria(Expression left, String operator, Expression right) {
		this(left, operator, new ExpressionList<Expression>());
		if (right != null)
			values.add(right);
	}

	public Expression getLeft() {
		return left;
	}

	public String getOperator() {
		return operator;
	}

	public ExpressionList<Expression> getValues() {
		return values;
	}

	public Expression getRight() {
		return values.isEmpty() ? null : values.get(0);
	}

	public Criteria getRightOperand() {
		return getRight();
	}

	/** The left side's column name. */
	public String getColumnName() {
		return left.getName();
	}

	@Override
	public Value evaluate(Function<Expression, Object> row) {
		Value l = left.evaluate(row);
		if (operator.equals("IS NULL") || operator.equals("IS NOT NULL")) {
			// An UNKNOWN left side stays UNKNOWN, because without a row nothing can be said about
			// nullness.
			if (l.isUnknown())
				return Value.UNKNOWN;
			return Value.of(l.isNull() == operator.equals("IS NULL"));
		}
		boolean negate = operator.startsWith("NOT ");
		// The four-character "NOT " prefix is removed, so "NOT IN" is evaluated as IN and then
		// negated.
		String op = negate ? operator.substring(4) : operator;
		if (op.equals("IN")) {
			// The first TRUE match ends the loop, while a NULL compare is remembered. For example,
			// 5 IN (1, NULL) gives FALSE, then NULL, so the result is NULL, and 1 IN (1, NULL)
			// gives TRUE at once.
			Value result = Value.FALSE;
			for (Expression e : values) {
				Value r = compare(l, "=", e.evaluate(row));
				if (r.equals(true)) {
					result = Value.TRUE;
					break;
				}
				if (r.isNull())
					result = r;
			}
			return negate ? LogicalCriteria.not(result) : result;
		}
		// With no right operand, the compare is against Value.NULL, so the result is NULL.
		Value result = compare(l, op, getRight() == null ? Value.NULL : getRight().evaluate(row));
		return negate ? LogicalCriteria.not(result) : result;
	}

	private static Value compare(Value l, String op, Value r) {
		// UNKNOWN is checked before NULL, so it wins when one side is UNKNOWN and the other is
		// NULL.
		if (l.isUnknown() || r.isUnknown())
			return Value.UNKNOWN;
		if (l.isNull() || r.isNull())
			return Value.NULL;
		if (op.equals("LIKE"))
			return Value.of(LikeMatcher.matches(l.toText(null), r.toText(null)));
		int c = l.compareTo(r);
		switch (op) {
			case "=": return Value.of(c == 0);
			case "<>": return Value.of(c != 0);
			case "<": return Value.of(c < 0);
			case ">": return Value.of(c > 0);
			case "<=": return Value.of(c <= 0);
			case ">=": return Value.of(c >= 0);
			default: throw new ParseException(3, "Unsupported operator " + op + ".");
		}
	}
}
