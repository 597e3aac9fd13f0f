/*
 * Rewrites a SELECT with a HAVING clause into two nested queries. The inner copy keeps FROM,
 * WHERE, GROUP BY and joins but loses ORDER BY, LIMIT, OFFSET and HAVING, and it gains any column
 * the HAVING condition needs that it did not select. The outer copy selects the inner columns by
 * alias from that subquery, keeps ordering and paging, and applies the HAVING condition as its
 * WHERE, with each collected expression replaced by a column reference. Returns null for
 * non-SELECT statements, a null table list or more than one table.
 */
package SolbeRix;

import java.util.Hashtable;
import java.util.List;

class HavingClauseRewriter extends QueryRewriter {
	public HavingClauseRewriter(QueryAnalysis data) {
		super(data);
	}
	
	private CriteriaTree rewriteHaving(CriteriaTree tree, Hashtable<Expression,Expression> mapping) {
		return (CriteriaTree)substitute((Criteria)tree, mapping);
	}
	
	private static boolean sameColumn(Expression exp1, Expression exp2) {
		// A statement column matches when its alias equals the other expression's name, unless
		// both are function calls; otherwise the two must be structurally equivalent.
		if (Names.sameName(exp1.getAlias(), exp2.getName()) && !(exp1 instanceof FunctionExpression && exp2 instanceof FunctionExpression))
			return true;
		return equivalent((Criteria)exp1, (Criteria)exp2);
	}

	@Override
	protected Query buildQuery(QueryAnalysis data) throws Exception {
		StatementBase current = data.getStatement();
		if (!(current instanceof SelectStatement))
			return null;
		final SelectStatement existingStatement = (SelectStatement)current;
		ExpressionList groups = existingStatement.getTables();

		if (groups == null || groups.size() > 1) {
			return null;
		}
		
		SelectStatement statement = (SelectStatement)existingStatement.clone();

		// Cloned before the inner copy is stripped, so it still carries ORDER BY, LIMIT, OFFSET
		// and HAVING.
		final SelectStatement twoStatement = (SelectStatement)statement.clone();
		twoStatement.setWhere((CriteriaTree)null);
		twoStatement.setTable((TableSource)null);
		twoStatement.setGroupBy(new ExpressionList(), statement.getGroupByMode());
		twoStatement.setJoins(new ExpressionList());
		
		statement.setOffset((Criteria)null);
		statement.setLimit((Criteria)null);
		statement.setOrderBy(new ExpressionList());
		statement.setHaving((CriteriaTree)null);
		
		ExpressionList statementColumns = statement.getColumns();
		ExpressionList twoColumns = new ExpressionList();
		
		for (Expression exp : (ExpressionList<Expression>)statementColumns) {
			// Each outer column refers to an inner column by its alias.
			twoColumns.add(new ColumnReference(exp.getAlias(), exp.getAlias()));
		}
		
		twoStatement.setColumns(twoColumns);
		
		CriteriaTree havingClause = twoStatement.getHaving();

		// collect the dependency based columns of the having clause
		List ds = data.getDependencies(ClauseType.Having);
		ExpressionList exps = new ExpressionList();

		collectColumns(havingClause, ds, exps, true);

		// duplicated[j] holds the index plus one of an earlier equivalent expression, 0 meaning
		// none; for SUM(x), COUNT(y), SUM(x) it is {0, 0, 1}, so the third reuses the first one's
		// name.
		int[] duplicated = new int[exps.size()];
		for (int i = 0; i < exps.size(); i++) {
			for (int j = i + 1; j < exps.size(); j++) {
				if (equivalent((Criteria)exps.get(i), (Criteria)exps.get(j))) {
					duplicated[j] = i + 1;
				}
			}
		}
		
		ExpressionList newColumns = new ExpressionList();
		String[] columnNames = new String[exps.size()];
		
		for (int i = 0; i < exps.size(); i++) {
			Expression exp = (Expression)exps.get(i);
			if (duplicated[i] > 0) {
				columnNames[i] = columnNames[duplicated[i] - 1];
				continue;
			}
			
			Expression found = null;
			for (Expression statementExp : (ExpressionList<Expression>)statementColumns) {
				if (sameColumn(statementExp, exp)) {
					found = statementExp;
					break;
				}
			}
			
			String name;
			// A needed expression missing from the inner select is added to it under a generated
			// alias.
			if (found == null) {
				name = AliasGenerator.create(exp.getAlias());
				Expression newExp = aliased(exp, name);
				newColumns.add(newExp);
			} else {
				name = found.getAlias();
			}
			
			columnNames[i] = name;
		}
		
		statementColumns.addAll(newColumns);
		
		statement.setColumns(statementColumns);

		// Maps every collected expression, duplicates included, to a reference by its column name,
		// so rewriteHaving swaps them out of the condition.
		Hashtable converter = new Hashtable();
		
		for (int i = 0; i < exps.size(); i++) {
			converter.put(exps.get(i), new ColumnReference(null, columnNames[i], columnNames[i], null, false));
		}
		
		twoStatement.setWhere(rewriteHaving(havingClause, converter));
		twoStatement.setHaving((CriteriaTree)null);

		String groupingName = ((TableSource)groups.get(0)).getName();
		String groupingAlias = ((TableSource)groups.get(0)).getAlias();
		
		// The subquery is given the original table's name and alias, so outer references qualified
		// with that alias still resolve.
		twoStatement.setTable(new TableSource(statement, groupingAlias, groupingName));
		
		return twoStatement;
	}
}
