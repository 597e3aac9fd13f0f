package SolbeRix;

/** Another name of DerWriter. */
class DerWriter2 extends DerWriter
{
}
