package SolbeRix;

/**
 * An element of a script (such as rsb:continue) that an error can point at; QueryException
 * keeps it.
 */
public class ScriptElement
{
}
