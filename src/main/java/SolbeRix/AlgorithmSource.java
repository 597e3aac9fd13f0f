package SolbeRix;

/** Where the encapsulated content of a SignedData goes. */
interface AlgorithmSource extends ByteSink
{
}
