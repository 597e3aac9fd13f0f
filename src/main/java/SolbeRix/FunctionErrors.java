package SolbeRix;

/** ErrorFactory under the name the functions use. */
public class FunctionErrors extends ErrorFactory
{
}
