package SolbeRix;

/**
 * Reads numeric function arguments.
 */
public class NumericParser
{
    private NumericParser()
    {
    }

    /** Parses s into out[0]; false when s is not a number (out is then left as it was). */
    public static boolean tryParseDouble(String s, double[] out)
    {
        double d = StringUtil.parseDouble(s, Double.NaN);
        if (Double.isNaN(d))
        {
            return false;
        }
        out[0] = d;
        return true;
    }

    /** Always throws: arg is not a valid number for function fn. */
    public static void reportInvalidArgument(String fn, String arg) throws OlapException
    {
        throw FunctionErrors.create(fn, "Invalid argument [{0}]: a number is required.", new Object[] { arg });
    }
}
