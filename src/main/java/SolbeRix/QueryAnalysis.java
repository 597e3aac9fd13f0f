package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * What a rewriter needs to know about a statement: for the HAVING clause, the expressions it
 * depends on, which are the aggregate calls and the columns outside aggregates.
 */
public class QueryAnalysis {
    private final StatementBase statement;

    public QueryAnalysis(StatementBase statement) {
        this.statement = statement;
    }

    public StatementBase getStatement() {
        return statement;
    }

    public List getDependencies(ClauseType clause) {
        List<Expression> out = new ArrayList<Expression>();
        if (!(statement instanceof SelectStatement)) return out;
        SelectStatement s = (SelectStatement) statement;
        if (clause == ClauseType.Having) collect(s.getHaving(), out);
        return out;
    }

    static boolean isAggregate(Expression e) {
        if (!(e instanceof FunctionExpression)) return false;
        String n = e.getName().toUpperCase();
        return n.equals("SUM") || n.equals("COUNT") || n.equals("AVG") || n.equals("MIN") || n.equals("MAX");
    }

    /** True when c is or contains an aggregate call. */
    static boolean hasAggregate(Criteria c) {
        if (c instanceof Expression && isAggregate((Expression) c)) return true;
        for (Criteria p : FunctionSet.parts(c)) if (hasAggregate(p)) return true;
        return false;
    }

    private static void collect(Criteria c, List<Expression> out) {
        if (c instanceof ColumnReference || (c instanceof Expression && isAggregate((Expression) c))) {
            out.add((Expression) c);
        } else {
            for (Criteria p : FunctionSet.parts(c)) collect(p, out);
        }
    }
}
