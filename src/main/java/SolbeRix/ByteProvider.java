package SolbeRix;

/** A cipher transform, fed like any StreamFilter. */
interface ByteProvider extends StreamFilter
{
}
