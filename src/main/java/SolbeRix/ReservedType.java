package SolbeRix;

/**
 * Subclass of DataType that adds no fields or behaviour.
 */
class ReservedType extends DataType
{
}
