package SolbeRix;

/**
 * Names the logical result set a window or aggregate belongs to.
 */
public class MappingKey
{
}
