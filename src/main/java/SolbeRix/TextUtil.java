package SolbeRix;

/** StringUtil under the name EndsWithFunction and DeleteCommand use. */
public class TextUtil extends StringUtil
{
    public static String nameOf(Object o) { return className(o); }

    public static boolean sameText(String a, String b) { return equalsIgnoreCase(a, b); }
}
