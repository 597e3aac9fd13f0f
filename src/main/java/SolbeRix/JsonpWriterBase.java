package SolbeRix;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Base of the JSON(P) writers: output is built in a buffer and flushed to the context's sink.
 * Columns are configured with addColumn (name "*" = every column); columnFilter, when not
 * empty, limits what is written.
 */
public abstract class JsonpWriterBase implements RowHandler
{
    protected StringBuilder output = new StringBuilder();
    protected Hashtable columnFilter = new Hashtable();
    protected Hashtable columnSettings;

    /** Configures a column: type (e.g. "int") and alias may be null. */
    public void addColumn(String name, String type, String alias)
    {
        if (columnSettings == null)
        {
            columnSettings = new Hashtable();
        }
        columnSettings.put(name, new ColumnSpec.Column(type, alias));
    }

    public void start(WriterContext ctx) throws OlapException
    {
    }

    /** Appends {"error":{"code":...,"message":...}} to the output. */
    public void error(WriterContext ctx, OlapException error) throws OlapException
    {
        output.append("{\"error\":{\"code\":\"").append(escape(error.getCode()))
                .append("\",\"message\":\"").append(escape(error.getMessage())).append("\"}}");
    }

    /** The configured alias of a column, "" when it has none. */
    protected Object getAlias(String name)
    {
        Object spec = columnSettings == null ? null : columnSettings.get(name);
        if (spec instanceof ColumnSpec.Column && ((ColumnSpec.Column) spec).alias != null)
        {
            return ((ColumnSpec.Column) spec).alias;
        }
        return "";
    }

    /**
     * Escapes s for a JSON string; '<', U+2028 and U+2029 too, so the output is safe in a script
     * tag. Null gives "".
     */
    protected String escape(String s)
    {
        if (s == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '\u2028' || c == '\u2029')
                    {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /** Writes the output to the sink and empties it. */
    protected void flush(WriterContext ctx) throws OlapException
    {
        try
        {
            ctx.getSink().write(output.toString());
            ctx.getSink().flush();
        }
        catch (IOException e)
        {
            throw new OlapException("500", StringUtil.messageOf(e), e);
        }
        output.setLength(0);
    }
}
