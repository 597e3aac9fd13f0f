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
        SqlFunction fn = functions.get(f.getName());
        if (fn == null) {
            throw new OlapException("QueryExecutor", "The function " + f.getName() + " cannot be computed on the rows.");
        }
        Object[] values = new Object[f.getArguments().size()];
        for (int i = 0; i < values.length; i++) values[i] = f.getArguments().get(i).evaluate(this).getObject();
        return fn.compute(values);
    }
}
