package SolbeRix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A function call in a statement, e.g. TumblingWindow(second, 10): its name and arguments.
 */
public class FunctionExpression extends Expression
{
    private final String functionName;
    private final List<Expression> arguments;

    /** Arguments that are not expressions become literals: numbers NUMBER, others STRING. */
    public FunctionExpression(String name, Object... arguments)
    {
        this.functionName = name;
        this.arguments = new ArrayList<Expression>();
        for (Object a : arguments) this.arguments.add(a instanceof Expression ? (Expression) a
            : new Literal(a instanceof Number ? ValueType.NUMBER : ValueType.STRING, String.valueOf(a)));
    }

    public FunctionExpression(String name, List<? extends Expression> arguments)
    {
        this.functionName = name;
        this.arguments = new ArrayList<Expression>(arguments);
    }

    /** Its value is what the row source computes for the call; unknown without one. */
    @Override
    public Value evaluate(java.util.function.Function<Expression, Object> row)
    {
        return row == null ? Value.UNKNOWN : Value.of(row.apply(this));
    }

    public String getName()
    {
        return functionName;
    }

    public List<Expression> getArguments()
    {
        return arguments;
    }
}
