package SolbeRix;

/**
 * PgpUtil under the name the packet decoder uses, plus its header helpers.
 **/
public class PacketUtils extends PgpUtil
{
  /** The tag of a packet header byte: 6 bits in the new format, 4 in the old. */
  public static int tagOf(byte header)
  {
    return isBitSet(header, 6) ? (header & 0x3F) : ((header >> 2) & 0x0F);
  }

  public static int lengthOf(byte[] data)
  {
    return data == null ? 0 : data.length;
  }

  public static void writeNumber(ByteBuffer out, int value, int n)
  {
    putInt(out, value, n);
  }
}
