package SolbeRix;

/** Another name of ByteUtils; copy(src, srcOff, dst, dstOff, n) is inherited. */
class ArrayUtil extends ByteUtils
{
}
