/*
 * Implements the SQL ENDSWITH scalar function: getInfoXml describes its signature, and evaluate
 * checks the argument count and hands the test to a shared EndsWithFormatter.
 */
package SolbeRix;

public class EndsWithFunction extends SqlFunction
		implements ScalarFunction
{
	private static final EndsWithFormatter evaluator = new EndsWithFormatter();

	@Override
	public String getInfoXml()
	{
		return "<rsb:info title='ENDSWITH(character_expression, character_suffix)' desc='Returns 1 if character_expression ends with character_suffix; otherwise, 0.'><ns prefix=SqlString         name=http://formatters.example/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><input name='character_suffix' desc='The character suffix to search for.' req='true'/><output desc='Returns 1 if character_expression ends with character_suffix; otherwise, 0.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String evaluate(String[] params) throws FunctionException {
		if (params.length != 2) {
			throw FunctionErrors.create(TextUtil.nameOf(this),
					"Two parameters are required.", new Object[0]);
		}
		// The suffix goes to the formatter together with 1 and 0, the values for a match and a
		// miss.
		return evaluator.format(params[0], new String[] {
				params[1], "1", "0" });
	}
}
