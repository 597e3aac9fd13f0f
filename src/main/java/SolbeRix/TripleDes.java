package SolbeRix;

/** Another name of DesEde. */
class TripleDes extends DesEde
{
}
