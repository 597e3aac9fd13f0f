package SolbeRix;

/**
 * Formatter endswith(suffix[, iftrue][, iffalse]): iftrue ("true") when the value ends with the
 * suffix, case sensitive, else iffalse ("false").
 */
public class EndsWithFormatter extends FormatterBase
{
    @Override
    public String evaluate(String value, String[] params) throws OlapException
    {
        if (params == null || params.length < 1)
        {
            throw new OlapException(StringUtil.className(this), "You must set the suffix parameter.");
        }
        String ifTrue = params.length > 1 ? params[1] : "true";
        String ifFalse = params.length > 2 ? params[2] : "false";
        return value != null && params[0] != null && value.endsWith(params[0]) ? ifTrue : ifFalse;
    }
}
