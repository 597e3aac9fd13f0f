/*
 * Keeps two parallel lists, one of strings and one of tags; add and clear change both together, so
 * one index names the same entry in each.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/** A list of strings, each with an optional tag. */
class StringList
{
    private final List<String> items = new ArrayList<>();
    private final List<Object> tags = new ArrayList<>();

    public void add(String s)
    {
        // A plain add stores a null tag, which keeps the two lists the same length.
        addWithTag(s, null);
    }

    public void addWithTag(String s, Object tag)
    {
        items.add(s);
        tags.add(tag);
    }

    public String get(int index)
    {
        return items.get(index);
    }

    public Object getTag(int index)
    {
        return tags.get(index);
    }

    /**
     * Replaces only the string; the tag at that index stays as it was.
     */
    public void set(int index, String s)
    {
        items.set(index, s);
    }

    public void clear()
    {
        items.clear();
        tags.clear();
    }

    public int size()
    {
        return items.size();
    }
}
