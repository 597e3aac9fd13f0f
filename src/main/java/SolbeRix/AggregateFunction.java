package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * An aggregate over events. Events go in through update; getIntermediate and getFinal give the
 * value of one output group. A windowed aggregate works through the window its declaration
 * names (see WindowFunction.create).
 */
public abstract class AggregateFunction
{
    private final FunctionExpression declaration;
    private final String functionName;
    private final MappingKey key;
    private List<Window> windows;

    protected AggregateFunction(FunctionExpression declaration, String functionName, MappingKey key)
    {
        this.declaration = declaration;
        this.functionName = functionName;
        this.key = key;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    /** The windows, made from the declaration on first use; none without a declaration. */
    public Iterable<Window> getWindows() throws Exception
    {
        if (windows == null)
        {
            List<Window> made = new ArrayList<Window>();
            if (declaration != null)
            {
                made.add(WindowFunction.create(declaration, key));
            }
            windows = made;
        }
        return windows;
    }

    public UpdateResult update(EvaluationContext ctx) throws Exception
    {
        return doUpdate(ctx);
    }

    public AggregateValue getIntermediate(OutputGroup og) throws Exception
    {
        return computeIntermediate(og);
    }

    public AggregateValue getFinal(OutputGroup og) throws Exception
    {
        return computeFinal(og);
    }

    protected abstract UpdateResult doUpdate(EvaluationContext ctx) throws Exception;

    protected abstract AggregateValue computeIntermediate(OutputGroup og) throws Exception;

    protected abstract AggregateValue computeFinal(OutputGroup og) throws Exception;
}
