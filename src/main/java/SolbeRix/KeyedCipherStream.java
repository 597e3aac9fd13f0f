/*
 * Runs the base block stream with a 32-int key schedule expanded from the key at construction.
 * transform hands each current block and that schedule to CipherCore.
 */
package SolbeRix;

class KeyedCipherStream extends BlockCipherStream
{
  private int[] keySchedule;

  KeyedCipherStream(byte[] key, byte[] data, int offset, int size, int index)
  {
    super(data, 8, 8, offset, size, index);

    this.keySchedule = new int[32];

    CipherCore.expandKey(key, 0, this.keySchedule);

    this.hasKey = true;
    this.initialized = true;
  }

  @Override
  protected void transform()
    throws Exception
  {
    CipherCore.transformBlock(this.block, this.keySchedule);
  }
}
