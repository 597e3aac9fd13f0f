/*
 * Implements a POWER function for SQL expressions: it requires exactly two string arguments,
 * parses each one as a double and returns Math.pow of the two as text.
 */
package SolbeRix;

public class PowerFunction extends SqlFunction implements Function {

	@Override
	public String getDescriptor() {
		return "<rsb:info title='POWER ( float_expression , y )' desc='Returns the value of the specified expression raised to the specified power.'>"
			+ "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"
			+ "<input name='float_expression' desc='The float expression.' required='true' />"
			+ "<input name='y' desc='The power to raise float_expression to.' required='true' />"
			+ "<output desc='The value of the specified expression raised to the specified power.' xs:type='double'/>"
			+ "</rsb:info>";
	}

	/**
	 * Raises the first argument to the power of the second.
	 */
	@Override
	public String evaluate(String[] args) throws OlapException {
		
		if (args.length != 2) {
			throw ErrorFactory.createError("POWER", "Two parameters are required.");
		}
		
		// A one-element array serves as the out parameter for tryParseDouble and is reused for the
		// second argument, so each value is copied out before the next parse.
		double[] dbl = new double[1];
		
		if (!NumericParser.tryParseDouble(args[0], dbl))
			NumericParser.reportInvalidArgument("POWER", args[0]);
		
		double float_expression = dbl[0];
		
		if (!NumericParser.tryParseDouble(args[1], dbl))
			NumericParser.reportInvalidArgument("POWER", args[1]);
		
		double y = dbl[0];
		
		// Concatenation gives Java's double text: "2" and "10" yield "1024.0", while "-8" and
		// "0.5" yield "NaN".
		return "" + Math.pow(float_expression, y);
		
	}

}
