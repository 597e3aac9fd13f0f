package SolbeRix;

/**
 * A SQL function or a value formatter. Every function is called the same way:
 * {@code evaluate(String[] args)}, where a formatter takes args[0] as the value and the rest as
 * its parameters. The other form, {@code evaluate(value, params)}, is the formatter's own; each
 * form calls the other by default and each class overrides one of them.
 * getDescription() gives the description whichever of the three names a class overrides.
 */
public interface Function
{
    default String getDescription()
    {
        return getDescriptor();
    }

    default String getDescriptor()
    {
        return getInfoXml();
    }

    default String getInfoXml()
    {
        return null;
    }

    default String evaluate(String value, String[] params) throws OlapException
    {
        String[] args = new String[params == null ? 1 : params.length + 1];
        args[0] = value;
        if (params != null)
        {
            System.arraycopy(params, 0, args, 1, params.length);
        }
        return evaluate(args);
    }

    default String evaluate(String[] args) throws OlapException
    {
        if (args == null || args.length == 0)
        {
            return evaluate((String) null, new String[0]);
        }
        String[] params = new String[args.length - 1];
        System.arraycopy(args, 1, params, 0, params.length);
        return evaluate(args[0], params);
    }
}
