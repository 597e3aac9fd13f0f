package SolbeRix;

/**
 * Stand-in for the maker's usage telemetry, which can't be had. It collects nothing and sends
 * nothing anywhere.
 */
public class Telemetry
{
}
