/*
 * Callback interface receiving a string value paired with its integer index.
 */
package SolbeRix;

public interface StringIndexListener
{
  public abstract void onIndexedValue(int index, String value);
}
