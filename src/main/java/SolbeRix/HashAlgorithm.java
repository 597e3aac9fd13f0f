package SolbeRix;

/** Another name of Digest. */
public abstract class HashAlgorithm extends Digest
{
}
