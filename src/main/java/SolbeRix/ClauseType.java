package SolbeRix;

/**
 * The clauses of a SELECT that items and dependencies are grouped by.
 */
public enum ClauseType
{
    Having
}
