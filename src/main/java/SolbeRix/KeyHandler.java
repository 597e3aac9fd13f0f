package SolbeRix;

/** A handler of cipher keys. */
public interface KeyHandler
{
}
