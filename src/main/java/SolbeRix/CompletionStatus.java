package SolbeRix;

/**
 * How far a session's work has got.
 */
public enum CompletionStatus
{
    None, Partial, Complete
}
