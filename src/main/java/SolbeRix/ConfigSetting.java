/*
 * Splits a setting at its first '=' into a trimmed name and an untrimmed value, with no value
 * marking a query. Values are read as text, a number, or a boolean.
 */
package SolbeRix;

/**
 * A setting given by name as "Name" (a query) or "Name=Value".
 **/
public class ConfigSetting
{
  private final String name;
  private final String value;

  public ConfigSetting(String setting)
  {
    int equals = setting.indexOf('=');
    this.name = (equals < 0 ? setting : setting.substring(0, equals)).trim();
    // The value keeps its spaces, so " Level = 5" gives the name "Level" and the value " 5".
    this.value = equals < 0 ? null : setting.substring(equals + 1);
  }

  public String getName()
  {
    return this.name;
  }

  public boolean isNamed(String settingName)
  {
    return this.name.equalsIgnoreCase(settingName);
  }

  public boolean isQuery()
  {
    return this.value == null;
  }

  public String getStringValue()
  {
    return this.value == null ? "" : this.value;
  }

  public int getIntValue()
  {
    try {
      // The value is trimmed only when it is parsed, so " 5" gives 5; text that is not a number
      // raises a PgpException.
      return Integer.parseInt(getStringValue().trim());
    } catch (NumberFormatException e) {
      throw new PgpException(e, 101, "Invalid number for setting " + this.name + ": " + getStringValue());
    }
  }

  public boolean getBooleanValue()
  {
    String text = getStringValue().trim();
    // Only true, 1, yes and on mean true, ignoring case for the words; any other text, including
    // empty, means false.
    return text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("on");
  }
}
