/*
 * Default algorithm preference lists as byte arrays. Several names refer to the same array object,
 * so a change through one name shows through all of them.
 */
package SolbeRix;

/**
 * The default algorithm preference lists, most preferred first.
 **/
public class DefaultSubpacketValues
{
  public static final byte[] hashAlgorithms = { 8, 10, 9, 11, 2, 3, 1 };
  public static final byte[] HASH_ALGORITHMS = hashAlgorithms;
  public static final byte[] SIGNATURE_TYPE = hashAlgorithms;

  public static final byte[] symmetricAlgorithms = { 9, 8, 7, 2, 3, 4, 10, 1 };
  public static final byte[] SYMMETRIC_ALGORITHMS = symmetricAlgorithms;
  public static final byte[] KEY_USAGE = symmetricAlgorithms;

  public static final byte[] COMPRESSION_ALGORITHMS = { 2, 1, 3, 0 };
  public static final byte[] HASH_ALGORITHM = COMPRESSION_ALGORITHMS;
}
