package SolbeRix;

/** Options of a response: the JSONP callback name. */
public class WriterOptions
{
    public String callback;
}
