/*
 * Formatter function that returns the directory part of a path held in an attribute value, or ""
 * for a null or empty value.
 */
package SolbeRix;

public class DirNameFunction extends FormatterBase implements Function {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | " + StringUtil.functionName(this) + "()]' desc='Returns the directory name from the path represented by the attribute value.'>" +
	 		"<ns prefix='Path'           name='http://www.formatters.example/formatters/path' />" +
			"<output desc='The directory name.'/>" +
			"</rsb:info>";
	}

	@Override
	public String evaluate(String value, String[] parameters) throws OlapException {
		if (StringUtil.isNullOrEmpty(value))
			return "";

		try {
			// The library result is used when it succeeds; any exception falls through to the
			// manual split below.
			return StringUtil.directoryName(value);
		} catch (Exception e) {}

		int lastPos = value.lastIndexOf("\\");
		int lastPos2 = value.lastIndexOf("/");
		// Whichever separator comes last wins, so "a/b\c" gives "a/b"; a path without one is
		// returned whole.
		int pos = Math.max(lastPos, lastPos2);
		
		String dirName = value;
		if (pos >= 0)
			dirName = value.substring(0, pos);
		// A bare "." or ".." directory becomes "", so "../x" gives "".
		if (dirName.equals("..") || dirName.equals("."))
			dirName = "";

		return dirName;
	}

}
