package SolbeRix;

/**
 * This class is a simple holder for a named set of entries.
 */
public class NamedEntries {

  /**
   * The array is stored and returned by reference, not copied.
   */
  private NamedEntry[] entries;

  /** The name to use to identify this entry set */
  private String name;

  public NamedEntry[] getEntries() {
    return entries;
  }

  public void setEntries(NamedEntry[] anEntries) {
    entries = anEntries;
  }

  public String getName() {
    return name;
  }

  public void setName(String aName) {
    name = aName;
  }
}
