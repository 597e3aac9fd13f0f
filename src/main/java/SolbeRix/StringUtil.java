package SolbeRix;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String helpers of the project. StringUtils, TextUtil, NameUtils and Names are other names of
 * this class: they extend it and only add one-line members under the names their callers use.
 */
public class StringUtil
{
    protected StringUtil()
    {
    }

    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /** Null-safe comparison ignoring case; two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** The simple name of an object's class, e.g. "BetweenFunction". */
    public static String className(Object o)
    {
        return o == null ? "" : o.getClass().getSimpleName();
    }

    /** The name a function class is called by: its class name without "Function", lower case. */
    public static String functionName(Object o)
    {
        String name = className(o);
        if (name.endsWith("Function"))
        {
            name = name.substring(0, name.length() - "Function".length());
        }
        return name.toLowerCase();
    }

    /** The number in s, or dflt when s is empty or not a number. */
    public static double parseDouble(String s, double dflt)
    {
        if (isNullOrEmpty(s))
        {
            return dflt;
        }
        try
        {
            return Double.parseDouble(s.trim());
        }
        catch (NumberFormatException e)
        {
            return dflt;
        }
    }

    /** "true"/"false" ignoring case, "1"/"0", "yes"/"no"; anything else gives dflt. */
    public static boolean parseBoolean(String s, boolean dflt)
    {
        if (s == null)
        {
            return dflt;
        }
        String v = s.trim();
        if (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes"))
        {
            return true;
        }
        if (v.equalsIgnoreCase("false") || v.equals("0") || v.equalsIgnoreCase("no"))
        {
            return false;
        }
        return dflt;
    }

    /**
     * The directory part of a path, split at the last '\' or '/': "a/b\c.txt" gives "a/b". A path
     * without a separator has no directory part and throws.
     */
    public static String directoryName(String path)
    {
        int pos = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
        if (pos < 0)
        {
            throw new IllegalArgumentException("The path [" + path + "] has no directory part.");
        }
        return path.substring(0, pos);
    }

    /**
     * Splits s at sep. With brackets true a separator inside [...] does not split, so
     * "[a.b].[c]" gives "[a.b]" and "[c]".
     */
    public static String[] split(String s, boolean brackets, char sep)
    {
        List<String> parts = new ArrayList<String>();
        if (s == null)
        {
            return new String[0];
        }
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (brackets && c == '[')
            {
                depth++;
            }
            else if (brackets && c == ']' && depth > 0)
            {
                depth--;
            }
            else if (c == sep && depth == 0)
            {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String join(String sep, String[] parts)
    {
        return parts == null ? "" : String.join(sep, parts);
    }

    /** The index of s in list, ignoring case; -1 when absent. */
    public static int indexOf(String[] list, String s)
    {
        if (list != null)
        {
            for (int i = 0; i < list.length; i++)
            {
                if (equalsIgnoreCase(list[i], s))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True if name matches the SQL LIKE pattern, ignoring case: '%' is any run of characters,
     * '_' any one character. A null pattern matches everything, a null name nothing.
     */
    public static boolean matches(String pattern, String name)
    {
        if (pattern == null)
        {
            return true;
        }
        if (name == null)
        {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c == '%' || c == '_')
            {
                if (literal.length() > 0)
                {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '%' ? ".*" : ".");
            }
            else
            {
                literal.append(c);
            }
        }
        if (literal.length() > 0)
        {
            regex.append(Pattern.quote(literal.toString()));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
    }

    /** An identifier ready to be put between double quotes: each '"' is doubled. */
    public static String escapeName(String name)
    {
        return name == null ? null : name.replace("\"", "\"\"");
    }

    /**
     * Decodes an XML-encoded name (XMLA writes characters that XML names can't hold as _xHHHH_),
     * e.g. "Sales_x0020_Amount" gives "Sales Amount".
     */
    public static String decodeName(String name)
    {
        if (name == null || name.indexOf("_x") < 0)
        {
            return name;
        }
        StringBuilder sb = new StringBuilder(name.length());
        int i = 0;
        while (i < name.length())
        {
            if (i + 6 < name.length() && name.charAt(i) == '_' && name.charAt(i + 1) == 'x' && name.charAt(i + 6) == '_'
                    && name.substring(i + 2, i + 6).matches("[0-9A-Fa-f]{4}"))
            {
                sb.append((char) Integer.parseInt(name.substring(i + 2, i + 6), 16));
                i += 7;
            }
            else
            {
                sb.append(name.charAt(i++));
            }
        }
        return sb.toString();
    }

    /** True if list, split at commas and spaces, holds token (ignoring case). */
    public static boolean containsToken(String list, String token)
    {
        if (list == null || token == null)
        {
            return false;
        }
        for (String part : list.split("[,\\s]+"))
        {
            if (part.equalsIgnoreCase(token))
            {
                return true;
            }
        }
        return false;
    }

    /** A lookup key for a name: trimmed and lower case. */
    public static String normalize(String s)
    {
        return s == null ? null : s.trim().toLowerCase();
    }

    public static String ifEmpty(String value, String fallback)
    {
        return isNullOrEmpty(value) ? fallback : value;
    }

    /** The message of an error, or its class name when it has none. */
    public static String messageOf(Throwable e)
    {
        if (e == null)
        {
            return "";
        }
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }

    /**
     * For a name filter: true when the filter is null or a pattern ('%' or '_'); otherwise the
     * plain name replaces the content of out (when given) and the answer is false.
     */
    public static boolean isPattern(String filter, StringBuilder out)
    {
        if (filter == null || filter.indexOf('%') >= 0 || filter.indexOf('_') >= 0)
        {
            return true;
        }
        if (out != null)
        {
            out.setLength(0);
            out.append(filter);
        }
        return false;
    }

    /** The text of a SQL string literal: outer single quotes removed and '' made '. */
    public static String unquoteLiteral(String s)
    {
        if (s != null && s.length() >= 2 && s.startsWith("'") && s.endsWith("'"))
        {
            return s.substring(1, s.length() - 1).replace("''", "'");
        }
        return s;
    }
}
