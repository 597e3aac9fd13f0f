package SolbeRix;

/** ErrorFactory under the name the SQL commands use. */
public class SqlErrors extends ErrorFactory
{
}
