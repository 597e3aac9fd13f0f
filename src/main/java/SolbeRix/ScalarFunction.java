package SolbeRix;

/** A function giving one value per call. */
public interface ScalarFunction extends Function
{
}
