package SolbeRix;

/**
 * Features whose availability depends on the platform the driver runs on.
 **/
public enum PlatformFeatures
{
    FIREWALL_AUTO_DETECT
}
