package SolbeRix;

/**
 * One event fed to an aggregate: its output group, its time (epoch milliseconds) and its value.
 */
public class EvaluationContext
{
    private final OutputGroup group;
    private final long time;
    private final Object value;

    public EvaluationContext(OutputGroup group, long time, Object value)
    {
        this.group = group;
        this.time = time;
        this.value = value;
    }

    public OutputGroup getGroup()
    {
        return group;
    }

    public long getTime()
    {
        return time;
    }

    public Object getValue()
    {
        return value;
    }
}
