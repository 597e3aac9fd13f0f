package SolbeRix;

/**
 * Stand-in for the maker's licence manager, which can't be had. It refuses: no licence is ever
 * valid, there is no serial number, and no key is made or read.
 */
public class LicenseManager
{
    private static final Telemetry telemetry = new Telemetry();

    public static String getLicenseDesc()
    {
        return "No valid license found: this build has no licensing and accepts no license key.";
    }

    public static String getSerialNumber(boolean[] expired, boolean[] trial, int[] days) throws Exception
    {
        throw new Exception("No serial number: no license is installed.");
    }

    public static Telemetry getTelemetryInstance()
    {
        return telemetry;
    }
}
