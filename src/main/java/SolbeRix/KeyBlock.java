/*
 * Holds a key byte array and an array of KeyEntry records, and can produce a copy of both.
 */
package SolbeRix;

public class KeyBlock
{
  public byte[] keyData;
  public KeyEntry[] entries;

  public void allocate(int size)
  {
    // The previous entries are replaced by size fresh objects. Size 0 gives an empty array, which
    // isEmpty still reports as not empty because only null counts.
    this.entries = new KeyEntry[size];
    for (int i = 0; i < size; i++)
      this.entries[i] = new KeyEntry();
  }

  public void clear()
  {
    // keyData is left untouched.
    this.entries = null;
  }

  public boolean isEmpty() {
    return this.entries == null;
  }

  @Override
  public KeyBlock clone()
  {
    KeyBlock block = new KeyBlock();

    // The key bytes go into a new array of the same length.
    if (this.keyData != null) {
      block.keyData = new byte[this.keyData.length];
      System.arraycopy(this.keyData, 0, block.keyData, 0, this.keyData.length);
    }

    if (this.entries != null) {
      block.allocate(this.entries.length);

      for (int i = 0; i < this.entries.length; i++) {
        block.entries[i].tag = this.entries[i].tag;
        block.entries[i].offset = this.entries[i].offset;
        block.entries[i].length = this.entries[i].length;
        // value is assigned directly rather than duplicated.
        block.entries[i].value = this.entries[i].value;
      }
    }

    return block;
  }
}
