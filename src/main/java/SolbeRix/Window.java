package SolbeRix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A time window declaration such as TumblingWindow(second, 10). Events are kept per output group
 * and per window start; a window [start, start + size) holds the events with a time in it.
 * Arguments: a unit (millisecond, second, minute, hour, day) and then numbers in that unit;
 * without a unit the numbers are milliseconds.
 */
public abstract class Window
{
    protected final FunctionExpression declaration;
    private final Map<OutputGroup, SortedMap<Long, List<Object>>> groups = new HashMap<OutputGroup, SortedMap<Long, List<Object>>>();

    protected Window(FunctionExpression declaration)
    {
        this.declaration = declaration;
    }

    /** The starts of the windows that hold an event at time. */
    protected abstract long[] windowStarts(long time);

    public void update(EvaluationContext ctx)
    {
        SortedMap<Long, List<Object>> windows = groups.computeIfAbsent(ctx.getGroup(), g -> new TreeMap<Long, List<Object>>());
        for (long start : windowStarts(ctx.getTime()))
        {
            windows.computeIfAbsent(start, s -> new ArrayList<Object>()).add(ctx.getValue());
        }
    }

    /** The windows of the group so far; they stay. */
    public AggregateValue getIntermediate(OutputGroup og)
    {
        return new AggregateValue(copy(groups.get(og)));
    }

    /** The windows of the group; the group is then cleared. */
    public AggregateValue getFinal(OutputGroup og)
    {
        return new AggregateValue(copy(groups.remove(og)));
    }

    private static SortedMap<Long, List<Object>> copy(SortedMap<Long, List<Object>> windows)
    {
        SortedMap<Long, List<Object>> result = new TreeMap<Long, List<Object>>();
        if (windows != null)
        {
            for (Map.Entry<Long, List<Object>> e : windows.entrySet())
            {
                result.put(e.getKey(), new ArrayList<Object>(e.getValue()));
            }
        }
        return result;
    }

    /** The n-th number of the declaration (after the unit, if any) in milliseconds; must be above 0. */
    protected long duration(int n) throws Exception
    {
        List<Expression> args = declaration.getArguments();
        long unit = args.isEmpty() ? -1 : unitMillis(text(args.get(0)));
        int index = unit > 0 ? n + 1 : n;
        if (index >= args.size())
        {
            throw new Exception(declaration.getName() + " needs " + (n + 1) + " size parameter(s).");
        }
        double amount = StringUtil.parseDouble(text(args.get(index)), -1);
        if (amount <= 0)
        {
            throw new Exception(declaration.getName() + ": invalid size [" + text(args.get(index)) + "].");
        }
        return Math.round(amount * (unit > 0 ? unit : 1));
    }

    private static String text(Object arg)
    {
        return arg instanceof Expression ? ((Expression) arg).getName() : String.valueOf(arg);
    }

    private static long unitMillis(String unit)
    {
        switch (unit.toLowerCase())
        {
            case "millisecond": case "ms": return 1L;
            case "second": case "ss": case "s": return 1000L;
            case "minute": case "mi": case "n": return 60000L;
            case "hour": case "hh": return 3600000L;
            case "day": case "dd": case "d": return 86400000L;
            default: return -1L;
        }
    }
}
