/*
 * Pairs a header name with its value; both are set once in the constructor and only read
 * afterwards.
 */
package SolbeRix;

/**
 * One armour header of a message.
 **/
public class HeaderEntry
{
  private String name;
  private String value;

  public HeaderEntry(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return this.name;
  }

  public String getValue()
  {
    return this.value;
  }
}
