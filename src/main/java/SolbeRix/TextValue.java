/*
 * Holds a string that is never null, because null input is stored or compared as the empty string.
 */
package SolbeRix;

/** A mutable text. */
class TextValue
{
    private String text = "";

    public void setText(String text)
    {
        this.text = text == null ? "" : text;
    }

    public String getText()
    {
        return text;
    }

    public boolean textEquals(String other)
    {
        return text.equals(other == null ? "" : other);
    }

    /** Replaces every occurrence of target. */
    public void replace(String target, String replacement)
    {
        // A null replacement removes every target, so "a-b-c" with target "-" becomes "abc".
        text = text.replace(target, replacement == null ? "" : replacement);
    }
}
