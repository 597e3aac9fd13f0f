package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * An aggregate function that knows about windowing.
 */
public abstract class WindowFunction extends AggregateFunction
{
    private FunctionExpression windowExpression;
    public static final String TUMBLING = "TumblingWindow";
    public static final String HOPPING = "HoppingWindow";

    /**
     * Create a window from a window declaration.
     *
     * @param wdExp Specifics of the window declaration
     * @param logicalRS The mapping key handed to the window
     * @return a window instance representing a specific window declaration
     * @throws Exception if the windowing function is not supported
     */
    public static Window create(FunctionExpression wdExp, MappingKey logicalRS)
            throws Exception
    {
        // Tumbling is checked before hopping. A name matching neither is rejected with an
        // exception that names it.
        if (NameUtils.matches(wdExp
                .getName(), TUMBLING))
        {
            return new TumblingWindow(wdExp, logicalRS);
        }
        else if (NameUtils.matches(wdExp
                .getName(), HOPPING))
        {
            return new HoppingWindow(wdExp, logicalRS);
        }
        else
        {
            throw new Exception("Unsupported windowing function " + wdExp.getName());
        }
    }

    /**
     * Computes an intermediate aggregation for a number of incoming aggregated intermediate values.
     * @param childValues Values aggregated from children
     * @return Aggregated intermediate values
     * @throws Exception
     */
    protected abstract AggregateValue combine(List<AggregateValue> childValues, Object params)
            throws Exception;

    /**
     * Computes a final aggregation for a number of incoming aggregated intermediate values.
     * @param childValues Values aggregated from children
     * @return Aggregated final values
     * @throws Exception
     */
    protected abstract AggregateValue combineAll(List<AggregateValue> childValues)
            throws Exception;

    public FunctionExpression getWindowExpression()
    {
        return windowExpression;
    }

    /**
     * The window expression is kept here as well as passed to the parent constructor.
     */
    protected WindowFunction(FunctionExpression window, String functionName, MappingKey rs)
    {
        super(window, functionName, rs);
        this.windowExpression = window;
    }

    @Override
    protected UpdateResult doUpdate(EvaluationContext ctx)
            throws Exception
    {
        // Every window sees each update. This stage produces no result, hence null.
        for (Window w : getWindows())
        {
            w.update(ctx);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AggregateValue computeIntermediate(OutputGroup og)
            throws Exception
    {
        // Values are collected in getWindows() order, so the i-th entry belongs to the i-th
        // window.
        List<AggregateValue> windowsValues = new ArrayList<AggregateValue>();
        for (Window w : getWindows())
        {
            AggregateValue results = w.getIntermediate(og);
            windowsValues.add(results);
        }

        // The intermediate combine gets no parameters.
        return combine(windowsValues, null);
    }

    @Override
    protected AggregateValue computeFinal(OutputGroup og)
            throws Exception
    {
        // Same order as the intermediate path, but combineAll produces the final value.
        List<AggregateValue> windowsValues = new ArrayList<AggregateValue>();
        for (Window w : getWindows())
        {
            AggregateValue result = w.getFinal(og);
            windowsValues.add(result);
        }

        return combineAll(windowsValues);

    }
}
