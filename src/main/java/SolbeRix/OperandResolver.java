package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the values a WHERE gives a column: the right side of col = x, col IN (...) or
 * col LIKE x, in conditions joined by AND or OR (not under NOT). Parameters by name.
 */
class OperandResolver {
	/** Every right operand of col = x and col IN (...); null when there is none. */
	static Criteria[] findOperands(Filter where, String column) {
		List<ComparisonCriteria> found = new ArrayList<ComparisonCriteria>();
		collect(where, column, found);
		List<Criteria> operands = new ArrayList<Criteria>();
		for (ComparisonCriteria c : found) {
			if (c.getOperator().equals("=") || c.getOperator().equals("IN"))
				operands.addAll(c.getValues());
		}
		return operands.isEmpty() ? null : operands.toArray(new Criteria[0]);
	}

	/** The operand of col LIKE x (filterForm) or of col = x; null when there is none. */
	static Criteria findOperand(Filter where, String column, boolean filterForm) {
		List<ComparisonCriteria> found = new ArrayList<ComparisonCriteria>();
		collect(where, column, found);
		for (ComparisonCriteria c : found) {
			if (c.getOperator().equals(filterForm ? "LIKE" : "="))
				return c.getRight();
		}
		return null;
	}

	static Parameter findParameter(ParameterCollection parameters, String name) {
		return parameters == null ? null : parameters.find(name);
	}

	/** The columns of a table as the source's metadata knows them. */
	static ColumnCollection getColumns(MetadataSource source, String catalog, String schema, String table) throws Exception {
		return new ColumnCollection(source.getTableColumns(catalog, schema, table));
	}

	private static void collect(Criteria c, String column, List<ComparisonCriteria> found) {
		if (c instanceof ComparisonCriteria) {
			ComparisonCriteria cc = (ComparisonCriteria)c;
			if (cc.getLeft() instanceof ColumnReference && column.equalsIgnoreCase(cc.getLeft().getName()))
				found.add(cc);
		} else if (c instanceof LogicalCriteria && !((LogicalCriteria)c).getOperator().equals("NOT")) {
			for (Criteria part : ((LogicalCriteria)c).getParts())
				collect(part, column, found);
		}
	}
}
