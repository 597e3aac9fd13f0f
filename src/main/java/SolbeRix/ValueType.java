package SolbeRix;

/**
 * The kind of a literal value.
 */
public enum ValueType
{
    NULL, STRING, NUMBER, BOOLEAN, DATETIME, PARAMETER
}
