/*
 * Evaluates AND and OR by going through the parts in order and stopping at the first one that
 * decides the result; NOT flips a boolean, and unknown or null pass through it.
 */
package SolbeRix;

import java.util.function.Function;

/** AND or OR over two or more conditions, or NOT over one, in three-valued logic. */
public class LogicalCriteria extends CriteriaTree {
	private String operator;
	private Criteria[] parts;

	public LogicalCriteria(String operator, Criteria... parts) {
		this.operator = operator.toUpperCase();
		this.parts = parts;
	}

	public String getOperator() {
		return operator;
	}

	public Criteria[] getParts() {
		return parts;
	}

	@Override
	public Value evaluate(Function<Expression, Object> row) {
		if (operator.equals("NOT"))
			return not(parts[0].evaluate(row));
		boolean and = operator.equals("AND");
		Value result = Value.of(and);
		for (Criteria part : parts) {
			Value v = part.evaluate(row);
			// A false part ends AND and a true part ends OR at once, so AND(true, false, x)
			// returns false without evaluating x.
			if (v.equals(!and))
				return v;
			// Unknown outranks null: a null replaces a plain boolean result, but not an unknown
			// one.
			if (v.isUnknown() || (v.isNull() && !result.isUnknown()))
				result = v;
		}
		return result;
	}

	static Value not(Value v) {
		if (v.isUnknown() || v.isNull())
			return v;
		return Value.of(!v.equals(true));
	}
}
