package SolbeRix;

import java.util.Map;
import java.util.function.Function;

/**
 * Reads a row for Criteria.evaluate: a column gives the row's value of that name (ignoring case),
 * a function call computes its arguments on the row and calls the function class.
 */
public class RowEvaluator implements Function<Expression, Object> {
    private final FunctionSet functions;
    private final Map<String, Object> row;

    /** row holds the values by lower-case column name. */
    public RowEvaluator(FunctionSet functions, Map<String, Object> row) {
        this.functions = functions;
        this.row = row;
    }

    @Override
    public Object apply(Expression e) {
        try {
            if (e instanceof FunctionExpression) return call((FunctionExpression) e);
            String key = e.getName().toLowerCase();
            if (!row.containsKey(key)) {
                throw new OlapException("QueryExecutor", "The column [" + e.getName() + "] does not exist.");
            }
            return row.get(key);
        } catch (OlapException ex) {
            throw new RowEvaluationException(ex);
        }
    }

    private Object call(FunctionExpression f) throws OlapException {
        SolbeRix.Function fn = functions.get(f.getName());
        if (fn == null) {
            throw new OlapException("QueryExecutor", "The function " + f.getName() + " cannot be computed on the rows.");
        }
        int n = f.getArguments().size();
        if (fn instanceof SqlFunction) {
            Object[] values = new Object[n];
            for (int i = 0; i < n; i++) values[i] = f.getArguments().get(i).evaluate(this).getObject();
            try {
                return ((SqlFunction) fn).evaluate(values);
            } catch (OlapException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new FunctionException(f.getName(), StringUtil.messageOf(ex), ex);
            }
        }
        String[] args = new String[n];
        for (int i = 0; i < n; i++) args[i] = f.getArguments().get(i).evaluate(this).a(null);
        return fn.evaluate(args);
    }
}
