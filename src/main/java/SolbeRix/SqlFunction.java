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
    public String getFunctionName()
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
            throw ErrorFactory.createError(getFunctionName(), MessageFormat.format(
                    "{0} takes {1} to {2} parameters, not {3}.", getFunctionName(), minArgs, maxArgs, count));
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

    /** evaluate(Object[]), any other error given as a FunctionException of this function. */
    public Object compute(Object[] values) throws OlapException
    {
        try
        {
            return evaluate(values);
        }
        catch (OlapException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new FunctionException(getFunctionName(), StringUtil.messageOf(e), e);
        }
    }

    @Override
    public String evaluate(String[] args) throws OlapException
    {
        return converter.asString(compute(args), (String) null);
    }
}
