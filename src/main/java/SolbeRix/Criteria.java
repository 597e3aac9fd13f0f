package SolbeRix;

import java.util.function.Function;

/**
 * A part of a WHERE or HAVING: an Expression or a CriteriaTree. evaluate gives its value with
 * columns (and function calls) read through row; with no row, columns are Value.UNKNOWN.
 */
public interface Criteria {
	Value evaluate(Function<Expression, Object> row);

	default Value evaluate() {
		return evaluate(null);
	}
}
