package SolbeRix;

/**
 * Base of the listener interfaces that receive protocol output.
 */
public interface EventSink
{
}
