package SolbeRix;

import java.util.Hashtable;
import java.util.List;

/**
 * Base of the statement rewriters: buildQuery makes the new statement, or null when the rewrite
 * does not apply.
 */
public abstract class QueryRewriter {
    protected final QueryAnalysis data;

    protected QueryRewriter(QueryAnalysis data) {
        this.data = data;
    }

    protected abstract Query buildQuery(QueryAnalysis data) throws Exception;

    /** The rewritten statement, or null when the rewrite does not apply. */
    public Query rewrite() throws Exception {
        return buildQuery(data);
    }

    /**
     * A copy of the condition with every part that is a key of the mapping (the same object)
     * replaced by its value.
     */
    protected static Criteria substitute(Criteria c, Hashtable<Expression, Expression> mapping) {
        if (c == null) return null;
        if (c instanceof Expression && mapping.containsKey(c)) return mapping.get(c);
        if (c instanceof FunctionExpression) {
            FunctionExpression f = (FunctionExpression) c;
            ExpressionList<Expression> args = new ExpressionList<Expression>();
            for (Expression a : f.getArguments()) args.add((Expression) substitute(a, mapping));
            return aliased(new FunctionExpression(f.getName(), args), f.hasAlias() ? f.getAlias() : null);
        }
        if (c instanceof ComparisonCriteria) {
            ComparisonCriteria cc = (ComparisonCriteria) c;
            ExpressionList<Expression> values = new ExpressionList<Expression>();
            for (Expression v : cc.getValues()) values.add((Expression) substitute(v, mapping));
            return new ComparisonCriteria((Expression) substitute(cc.getLeft(), mapping), cc.getOperator(), values);
        }
        if (c instanceof LogicalCriteria) {
            LogicalCriteria lc = (LogicalCriteria) c;
            Criteria[] parts = new Criteria[lc.getParts().length];
            for (int i = 0; i < parts.length; i++) parts[i] = substitute(lc.getParts()[i], mapping);
            return new LogicalCriteria(lc.getOperator(), parts);
        }
        return c;
    }

    /**
     * True when both are the same kind of node with equal names (ignoring case), values and
     * parts.
     */
    public static boolean equivalent(Criteria a, Criteria b) {
        if (a == b) return true;
        if (a == null || b == null || a.getClass() != b.getClass()) return false;
        if (a instanceof FunctionExpression) {
            List<Expression> x = ((FunctionExpression) a).getArguments(), y = ((FunctionExpression) b).getArguments();
            if (!Names.sameName(((Expression) a).getName(), ((Expression) b).getName()) || x.size() != y.size()) return false;
            for (int i = 0; i < x.size(); i++) if (!equivalent(x.get(i), y.get(i))) return false;
            return true;
        }
        if (a instanceof ColumnReference) {
            TableName s = ((Expression) a).getTable(), t = ((Expression) b).getTable();
            return Names.sameName(((Expression) a).getName(), ((Expression) b).getName())
                    && (s == null || t == null || Names.sameName(s.getName(), t.getName()));
        }
        if (a instanceof Literal) {
            Value v = a.evaluate(), w = b.evaluate();
            return v.getType() == w.getType() && (v.isNull() ? w.isNull() : v.equals(w));
        }
        if (a instanceof ComparisonCriteria) {
            ComparisonCriteria x = (ComparisonCriteria) a, y = (ComparisonCriteria) b;
            if (!x.getOperator().equals(y.getOperator()) || !equivalent(x.getLeft(), y.getLeft())
                    || x.getValues().size() != y.getValues().size()) return false;
            for (int i = 0; i < x.getValues().size(); i++) if (!equivalent(x.getValues().get(i), y.getValues().get(i))) return false;
            return true;
        }
        if (a instanceof LogicalCriteria) {
            LogicalCriteria x = (LogicalCriteria) a, y = (LogicalCriteria) b;
            if (!x.getOperator().equals(y.getOperator()) || x.getParts().length != y.getParts().length) return false;
            for (int i = 0; i < x.getParts().length; i++) if (!equivalent(x.getParts()[i], y.getParts()[i])) return false;
            return true;
        }
        return false;
    }

    /**
     * Adds to out, in order, the parts of the condition that are among the dependencies (the
     * same objects); with descend, function calls that are not are searched for them.
     */
    protected void collectColumns(Criteria c, List dependencies, ExpressionList out, boolean descend) {
        if (c == null) return;
        for (Object d : dependencies) {
            if (d == c) {
                out.add(c);
                return;
            }
        }
        if (c instanceof FunctionExpression && !descend) return;
        for (Criteria p : FunctionSet.parts(c)) collectColumns(p, dependencies, out, descend);
    }

    /** A copy of the expression under the alias; null keeps it without one. */
    protected static Expression aliased(Expression e, String alias) {
        Expression copy;
        if (e instanceof FunctionExpression) {
            copy = new FunctionExpression(e.getName(), ((FunctionExpression) e).getArguments());
        } else if (e instanceof ColumnReference && !(e instanceof AllColumnsReference)) {
            copy = new ColumnReference(e.getTable(), e.getName(), null, e.getTypeInfo(), e.isQuoted());
        } else {
            return e;
        }
        copy.setAlias(alias);
        return copy;
    }
}
