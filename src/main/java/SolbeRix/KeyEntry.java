package SolbeRix;

/** One key entry of a KeyBlock: its tag, where it lies in the key data, and its value. */
public class KeyEntry
{
    public int tag;
    public int offset;
    public int length;
    public int value;
}
