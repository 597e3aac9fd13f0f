package SolbeRix;

/**
 * An element of a script (such as rsb:continue) that an error can point at.
 */
public class ScriptElement
{
}
