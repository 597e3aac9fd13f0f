package SolbeRix;

/**
 * Base of the key ring elements.
 */
class PgpElement
{
    public PgpElement()
    {
    }
}
