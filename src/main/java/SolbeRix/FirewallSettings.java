/*
 * Holds firewall and proxy connection settings and locks most of them while a connection is
 * active. The flag named authorization is the lock: setConnected sets it, isConnected reads it,
 * and the locked setters throw code 211 while it is true. setUser and setPassword rebuild the
 * authorization string from "user:password" through an Encoder. setType fills in a default port.
 */
package SolbeRix;

public class FirewallSettings extends SettingsBase
{
  /**
   * True while connected. setAuthorization, setHost, setPassword, setPort, setType, setUser and
   * setAutoDetect refuse changes while it is set. The proxy credentials and the enabled flag can
   * change at any time.
   */
  private boolean authorization = false;
  /**
   * Set directly by setAuthorization, but any later setUser or setPassword call overwrites it
   * through updateAuthorization.
   */
  private String authorization2 = "";
  private String host = "";
  private String password = "";
  private int port = 0;
  private int type = 0;
  private String user = "";
  private boolean autoDetect = false;
  private String proxyUser = "";
  private String proxyPassword = "";
  private boolean enabled = true;

  public String getAuthorization()
  {
    return this.authorization2;
  }

  public String getHost()
  {
    return this.host;
  }

  public String getPassword()
  {
    return this.password;
  }

  public int getPort()
  {
    return this.port;
  }

  public int getType()
  {
    return this.type;
  }

  public String getUser()
  {
    return this.user;
  }

  public boolean isConnected()
  {
    return this.authorization;
  }

  public boolean isAutoDetect()
  {
    return this.autoDetect;
  }

  public String getProxyUser()
  {
    return this.proxyUser;
  }

  public String getProxyPassword()
  {
    return this.proxyPassword;
  }

  public void setAuthorization(String value) throws ParseException
  {
    if (this.authorization) {
      throw new ParseException(211, "Cannot change Firewall Authorization while connected.");
    }
    // Null becomes the empty string.
    this.authorization2 = (value != null ? value : "");
  }

  public void setHost(String value) {
    if (this.authorization) {
      throw new ParseException(211, "Cannot change Firewall Host while connected.");
    }
    this.host = (value != null ? value : "");
  }

  public void setPassword(String value) {
    if (this.authorization) {
      throw new ParseException(211, "Cannot change Firewall Password while connected.");
    }
    // Null is stored as "", which keeps the length checks in updateAuthorization from meeting
    // null.
    this.password = (value != null ? value : "");
    // Runs after the new password is stored, so the encoding uses the updated pair.
    updateAuthorization();
  }

  public void setPort(int value) {
    if (this.authorization) {
      throw new ParseException(211, "Cannot change Firewall Port while connected.");
    }
    this.port = value;
  }

  public void setType(int value) {
    if (this.authorization) {
      throw new ParseException(211, "Cannot change Firewall Type while connected.");
    }
    // With port still 0, type 1 gives port 80 and any other nonzero type gives 1080. A port set
    // earlier is kept, and setPort called afterwards replaces the default.
    this.type = value;

    // Default port for the chosen firewall type when none was set.
    if ((this.port == 0) && (this.type != 0))
      this.port = ((this.type == 1) ? 80 : 1080);
  }

  public void setUser(String value)
  {
    if (this.authorization) {
      throw new ParseException(211, "Cannot change Firewall User while connected.");
    }
    this.user = (value != null ? value : "");

    updateAuthorization();
  }

  public void setAutoDetect(boolean value)
  {
    // Only enabling is checked against the platform, and this check runs before the connected
    // check. Enabling on an unsupported platform therefore fails with 702 even while connected.
    if (value && !PlatformUtil.isSupported(PlatformFeatures.FIREWALL_AUTO_DETECT)) {
      throw new ParseException(702, "Automatic firewall detection functionality is not available in android.");
    }

    if (this.authorization) {
      throw new ParseException(211, "Cannot change Firewall AutoDetect while connected.");
    }
    this.autoDetect = value;
  }

  public void setProxyUser(String value)
  {
    // Stored as given, with no null conversion and no connected check, unlike the locked setters.
    this.proxyUser = value;
  }

  public void setProxyPassword(String value)
  {
    this.proxyPassword = value;
  }

  // Rebuilds the authorization value from the user and password.
  private void updateAuthorization()
  {
    // Only when both are empty is the value cleared. With user "bob" and an empty password, the
    // text "bob:" is still encoded.
    if ((this.user.length() == 0) && (this.password.length() == 0)) {
      this.authorization2 = "";
    }
    else {
      Encoder output = new Encoder(null, new Object());
      output.mode = 1;
      output.setLineLength(65535);
      output.setInput(PlatformUtil.getBytes(this.user + ":" + this.password));
      try {
        // A ParseException from process is swallowed, so authorization2 takes whatever getOutput
        // returns afterwards.
        output.process(2);
      }
      catch (ParseException ex)
      {
      }

      this.authorization2 = PlatformUtil.toText(output.getOutput());
    }
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void setEnabled(boolean value)
  {
    this.enabled = value;
  }

  public void setConnected(boolean value)
  {
    // Only toggles the lock; no other field changes.
    this.authorization = value;
  }
}
