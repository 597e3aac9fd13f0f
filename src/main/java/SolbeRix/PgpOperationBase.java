package SolbeRix;

/**
 * Base of the OpenPGP components: keeps the options object and reads or changes settings by name.
 **/
public abstract class PgpOperationBase extends CodecComponent
{
  protected PgpOperationBase(Object options)
  {
    super(options);
  }

  /** Sets "Name=Value" or, given only "Name", returns the setting's value. */
  public String config(String setting)
  {
    return handleSetting(new ConfigSetting(setting));
  }

  /** Handles the names a subclass does not know. */
  protected String handleSetting(ConfigSetting setting)
    throws PgpException
  {
    throw new PgpException(101, "Unknown setting: " + setting.getName());
  }
}
