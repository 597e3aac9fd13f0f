package SolbeRix;

/** StringUtil under the name WindowFunction uses: matches(name, expected) compares names. */
public class NameUtils extends StringUtil
{
    public static boolean matches(String name, String expected) { return StringUtil.matches(expected, name); }
}
