/*
 * SQL ROUND that takes a value, optional decimal places (default 0) and an optional truncate flag,
 * returning null for a null value and otherwise a double.
 */
package SolbeRix;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RoundFunction extends SqlFunction {
	public RoundFunction() {
		super("ROUND", 8, 1, 3);
	}

	@Override
	public Object evaluate(Object[] values) throws Exception {
		checkArguments(values);	
		
		if (isNull(values[0])) {
			return null;
		}

		String iValue = converter.asString(values[0], (String)null);
		// Text with an exponent, such as 1.0E-5, is counted in its plain form, 0.000010.
		if (iValue.toUpperCase().indexOf('E') > -1)
			iValue = converter.asString(converter.asDouble(values[0], (double)0), (String)null);
		// Counts the digits after the point in the text form, so "2.675" gives 3.
		int decPos = iValue.indexOf('.');
		int decDigits = 0;
		if (decPos > -1)
			decDigits = iValue.substring(decPos + 1).length();

		double value = converter.asDouble(values[0], (double)0);
		int decimals = values.length > 1 ? converter.asInt(values[1], 0) : 0;
		// Any nonzero third argument truncates instead of rounding.
		boolean truncate = values.length > 2 ? converter.asInt(values[2], 0) != 0 : false;

		// Rounds first to the number of digits the value shows as text; places right of the point
		// are rounded on the decimal form, so 1.005 gives 1.01, not 1.0.
		double newValue = roundTo(decDigits, value);
		if (truncate)
			newValue = truncateTo(decimals, newValue);
		else
			newValue = roundTo(decimals, newValue);

		return newValue;
	}

	/**
	 * Positive places round half-up on the BigDecimal form, and negative places round to tens;
	 * place -2 on 1250 gives 12.5, which rounds to 13 and then to 1300.
	 */
	private double roundTo(int place, double value)
	{
		if (place == 0)
		{
			return roundHalfUp(value);
		}

		if (place > 0)
		{
			return BigDecimal.valueOf(value).setScale(place, RoundingMode.HALF_UP).doubleValue();
		}

		double tens = Math.pow(10, Math.abs(place));
		return roundHalfUp(value / tens) * tens;
	}

	/**
	 * Rounds halves away from zero, so -2.5 gives -3 and 2.5 gives 3.
	 */
	private double roundHalfUp(double value)
	{
		double sign = (value < 0) ? -1 : 1;
		return sign * Math.floor(Math.abs(value) + 0.5);
	}

	/**
	 * Cuts toward zero, working on the magnitude and restoring the sign, so -1.79 at place 1 gives
	 * -1.7.
	 */
	private double truncateTo(int place, double value)
	{
		double sign = (value < 0) ? -1 : 1;
		value = Math.abs(value);

		if (place == 0)
		{
			return sign * Math.floor(value);
		}

		if (place > 0)
		{
			return sign * BigDecimal.valueOf(value).setScale(place, RoundingMode.DOWN).doubleValue();
		}

		double tens = Math.pow(10, Math.abs(place));
		return sign * Math.floor(value / tens) * tens;
	}
}
