package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * HoppingWindow([unit,] size, hop): windows of the given size starting every hop, so they
 * overlap when hop is below size; an event is in every window whose [start, start + size)
 * holds it. Starts are multiples of hop.
 */
public class HoppingWindow extends Window
{
    private final long size;
    private final long hop;

    public HoppingWindow(FunctionExpression declaration, MappingKey key) throws Exception
    {
        super(declaration);
        this.size = duration(0);
        this.hop = duration(1);
    }

    @Override
    protected long[] windowStarts(long time)
    {
        List<Long> starts = new ArrayList<Long>();
        for (long start = Math.floorDiv(time, hop) * hop; start > time - size; start -= hop)
        {
            starts.add(0, start);
        }
        long[] result = new long[starts.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = starts.get(i);
        }
        return result;
    }
}
