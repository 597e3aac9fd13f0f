/*
 * Checks whether a numeric attribute value lies in an inclusive range given by the first two
 * parameters. It returns "true"/"false", or the optional third and fourth parameters in their
 * place; getDescription supplies the matching descriptor text.
 */
package SolbeRix;

public class BetweenFunction extends FormatterBase
  implements Function
{
  @Override
  public String getDescription()
  {
    return "<rsb:info title='[rss:attr | isbetween(integer_lowvalue, integer_highvalue[, ifbetween][, ifnotbetween])]' desc='Returns true (or ifbetween) if the attribute value is greater than or equal to the first parameter value and less than or equal to the second parameter value, false (or ifnotbetween) otherwise.'><ns prefix=Math             name=http://www.vendor.example/formatters/math /><input name='lowvalue' desc='The lower bound of the range to check.' required='true' /><input name='highvalue' desc='The higher bound of the range to check.' required='true' /><input name='ifbetween'    desc='The optional value returned if the attribute value is greater than or equal to the first parameter value and less than or equal to the second parameter value.' default='true'  /><input name='ifnotbetween' desc='The optional value returned if the attribute value is less than the first parameter value or greater than the second parameter value.' default='false' /><output desc='The string true/false or ifbetween/ifnotbetween as described.'/></rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] parms)
    throws OlapException
  {
    // At least two parameters are required, so the bounds at parms[0] and parms[1] always exist
    // below.
    if (parms.length < 2) {
      throw new OlapException(StringUtil.className(this), "You must set two parameters.");
    }

    // The value and both bounds are parsed as doubles, with 0.0 passed as the fallback argument.
    double dValue = StringUtil.parseDouble(value, 0.0D);
    double dLowBound = StringUtil.parseDouble(parms[0], 0.0D);
    double dHighBound = StringUtil.parseDouble(parms[1], 0.0D);

    String ifBetween = "true";
    if ((parms != null) && (parms.length > 2)) {
      ifBetween = parms[2];
    }

    String ifNotBetween = "false";
    if ((parms != null) && (parms.length > 3)) {
      ifNotBetween = parms[3];
    }

    // Both bounds are inclusive. For example, value "7" with parms {"1","5"} passes 7 >= 1 but
    // fails 7 <= 5, so the result is "false". If the low bound exceeds the high bound, no value
    // matches.
    return dValue >= dLowBound ? (dValue <= dHighBound) ? ifBetween : ifNotBetween : ifNotBetween;
  }
}
