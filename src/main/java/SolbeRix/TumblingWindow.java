package SolbeRix;

/**
 * TumblingWindow([unit,] size): fixed windows back to back, [0, size), [size, 2 size), ...; each
 * event is in exactly one.
 */
public class TumblingWindow extends Window
{
    private final long size;

    public TumblingWindow(FunctionExpression declaration, MappingKey key) throws Exception
    {
        super(declaration);
        this.size = duration(0);
    }

    @Override
    protected long[] windowStarts(long time)
    {
        return new long[] { Math.floorDiv(time, size) * size };
    }
}
