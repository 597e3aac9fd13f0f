package SolbeRix;

/**
 * Runs the references of a signature: process() writes the canonical text of each reference in
 * turn through writeHeader, with that reference as the context's current one, and ends with
 * finishOutput().
 */
class SignatureProcessor
{
    private final SignatureListener listener;
    private SignatureContext context = new SignatureContext();
    private long bytesWritten;

    SignatureProcessor(SignatureListener listener, Object options)
    {
        this.listener = listener;
    }

    public SignatureContext getContext()
    {
        return context;
    }

    /** Writes each reference's canonical text; one whose URI does not resolve gets none. */
    public void process()
    {
        for (int i = 0; i < context.references.size(); i++)
        {
            SignatureReference ref = context.references.get(i);
            String text = ref.isSkipped() ? null : ref.canonicalText();
            if (text == null)
            {
                continue;
            }
            context.current = ref;
            writeHeader(i, text, ref.getUri(), ref.getElementName(), "");
        }
        context.current = null;
        finishOutput();
    }

    protected void writeHeader(int index, String text, String uri, String elementName, String extra)
    {
        reportBytes(ByteUtil.toBytes(text).length, index);
    }

    /** Ends a run; the next run starts with a new context. */
    protected void finishOutput()
    {
        context = new SignatureContext();
    }

    protected void fireProgress(int percent, int stage)
    {
        if (listener != null)
        {
            listener.onProgress(percent, stage);
        }
    }

    protected void reportBytes(long count, int index)
    {
        bytesWritten += count;
    }

    protected void log(String line)
    {
        if (listener != null)
        {
            listener.onLog(line);
        }
    }

    /** pattern with {0} replaced by value. */
    protected String format(String pattern, int value)
    {
        return pattern.replace("{0}", Integer.toString(value));
    }

    protected int lengthOf(String s)
    {
        return s == null ? 0 : s.length();
    }
}
