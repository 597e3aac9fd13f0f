package SolbeRix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;

/**
 * Converts values between text and java.sql.Types types. Numbers are written as plain decimals
 * (0.000015, not 1.5E-5).
 */
public class ValueConverter
{
    public static final ValueConverter DEFAULT = new ValueConverter();

    /**
     * The value of text s as type sqlType. Decimals are rounded to precision significant digits
     * when precision is above 0. Types without a conversion here keep the text.
     */
    public Object convert(String s, int sqlType, int precision)
    {
        if (s == null)
        {
            return null;
        }
        String v = s.trim();
        switch (sqlType)
        {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(StringUtil.parseBoolean(v, false));
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.valueOf(new BigDecimal(v).intValueExact());
            case Types.BIGINT:
                return Long.valueOf(new BigDecimal(v).longValueExact());
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf(v);
            case Types.DECIMAL:
            case Types.NUMERIC:
                BigDecimal d = new BigDecimal(v);
                return precision > 0 ? d.round(new MathContext(precision)) : d;
            case Types.DATE:
                return java.sql.Date.valueOf(v);
            case Types.TIMESTAMP:
                return java.sql.Timestamp.valueOf(v);
            default:
                return s;
        }
    }

    /** The value as text, dflt for null. */
    public String asString(Object value, String dflt)
    {
        if (value == null)
        {
            return dflt;
        }
        if (value instanceof Double || value instanceof Float)
        {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d))
            {
                return value.toString();
            }
            return BigDecimal.valueOf(d).toPlainString();
        }
        if (value instanceof BigDecimal)
        {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    /** The value as a number, dflt for null or text that is not a number. */
    public double asDouble(Object value, double dflt)
    {
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue();
        }
        return StringUtil.parseDouble(value == null ? null : value.toString(), dflt);
    }

    /** The value as a whole number (fraction cut off), dflt for null or text that is not a number. */
    public int asInt(Object value, int dflt)
    {
        if (value instanceof Number)
        {
            return ((Number) value).intValue();
        }
        double d = asDouble(value, Double.NaN);
        return Double.isNaN(d) ? dflt : (int) d;
    }
}
