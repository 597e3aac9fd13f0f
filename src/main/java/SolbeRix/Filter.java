package SolbeRix;

import java.util.function.Function;

/**
 * A condition tree node (comparison, AND, OR, NOT). SsasMetadataProvider names it Filter, the
 * query pipeline CriteriaTree, which is the thin subclass every node extends.
 */
public abstract class Filter implements Criteria {
	/** True when the condition holds on the row; NULL and UNKNOWN count as not holding. */
	public boolean matches(Function<Expression, Object> row) {
		return evaluate(row).equals(true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		SqlWriter.writeCriteria(this, sb);
		return sb.toString();
	}
}
