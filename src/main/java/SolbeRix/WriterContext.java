package SolbeRix;

import java.io.Writer;

/**
 * Where a writer's output goes (the sink), with the response's properties and options.
 */
public class WriterContext
{
    public final WriterOptions options = new WriterOptions();
    private final WriterProperties properties = new WriterProperties();
    private final Writer sink;

    public WriterContext(Writer sink)
    {
        this.sink = sink;
    }

    public WriterProperties getProperties()
    {
        return properties;
    }

    public Writer getSink()
    {
        return sink;
    }
}
