package SolbeRix;

import java.text.MessageFormat;

/**
 * Base of the SQL functions (POWER, ROUND, ENDSWITH ...). Beside Function's evaluate(String[])
 * it has evaluate(Object[]) for typed values; each calls the other by default and a function
 * overrides one of them.
 */
public abstract class SqlFunction implements Function
{
    protected ValueConverter converter = ValueConverter.DEFAULT;

    private final String name;
    private final int sqlType;
    private final int minArgs;
    private final int maxArgs;

    protected SqlFunction()
    {
        this(null, java.sql.Types.VARCHAR, 0, -1);
    }

    /** maxArgs -1 means no upper limit. */
    protected SqlFunction(String name, int sqlType, int minArgs, int maxArgs)
    {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    /** The name given, or the class name without "Function" in upper case. */
    public String getName()
    {
        return name != null ? name : StringUtil.functionName(this).toUpperCase();
    }

    /** The java.sql.Types type of the result. */
    public int getSqlType()
    {
        return sqlType;
    }

    protected void checkArguments(Object[] values) throws OlapException
    {
        int count = values == null ? 0 : values.length;
        if (count < minArgs || (maxArgs >= 0 && count > maxArgs))
        {
            throw ErrorFactory.createError(getName(), MessageFormat.format(
                    "{0} takes {1} to {2} parameters, not {3}.", getName(), minArgs, maxArgs, count));
        }
    }

    /** Null or the NULL_VALUE marker. */
    protected boolean isNull(Object value)
    {
        return value == null || value == StringConstants.NULL_VALUE;
    }

    public Object evaluate(Object[] values) throws Exception
    {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++)
        {
            args[i] = isNull(values[i]) ? null : converter.asString(values[i], (String) null);
        }
        return evaluate(args);
    }

    @Override
    public String evaluate(String[] args) throws OlapException
    {
        Object result;
        try
        {
            result = evaluate((Object[]) args);
        }
        catch (OlapException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new FunctionException(getName(), StringUtil.messageOf(e), e);
        }
        return converter.asString(result, (String) null);
    }
}
