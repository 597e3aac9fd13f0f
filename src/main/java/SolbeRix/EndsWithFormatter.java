package SolbeRix;

/**
 * Formatter endswith(suffix, iftrue, iffalse): iftrue when the value ends with the suffix, case
 * sensitive, else iffalse.
 */
public class EndsWithFormatter extends FormatterBase
{
    @Override
    public String evaluate(String value, String[] params) throws OlapException
    {
        return value != null && params[0] != null && value.endsWith(params[0]) ? params[1] : params[2];
    }
}
