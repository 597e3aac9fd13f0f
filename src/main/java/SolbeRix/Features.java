package SolbeRix;

/** The switched-on features, read from the global settings. */
public class Features {
    public static final Features current = new Features();

    public boolean isEnabled(Feature feature, boolean dflt) {
        return Settings.global.getBoolean(feature.name(), dflt);
    }
}
