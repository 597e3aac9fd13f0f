package SolbeRix;

import java.util.Hashtable;

/**
 * The driver's global settings store, keyed by name without regard to case. Settings.global is
 * the store; every key type looks up through get(String).
 */
public class Settings {
    public static final Settings global = new Settings();

    private final Hashtable<String, Object> values = new Hashtable<String, Object>();

    public Object get(String name) {
        return values.get(name.toLowerCase());
    }

    public void set(String name, Object value) {
        if (value == null) values.remove(name.toLowerCase());
        else values.put(name.toLowerCase(), value);
    }

    public boolean getBoolean(String name, boolean dflt) {
        Object v = get(name);
        return v == null ? dflt : StringUtil.parseBoolean(v.toString(), dflt);
    }

    public String getString(String name, String dflt) {
        Object v = get(name);
        return v == null ? dflt : v.toString();
    }

    public boolean getBoolean(SettingKey key, boolean dflt) {
        return getBoolean(key.name(), dflt);
    }

    public String getString(SettingKey key, String dflt) {
        return getString(key.name(), dflt);
    }

    public boolean getBooleanSetting(SetupKey key, boolean dflt) {
        return getBoolean(key.name(), dflt);
    }

    public String getStringSetting(SetupKey key, String dflt) {
        return getString(key.name(), dflt);
    }

    /** A list setting: a String[] as set, or a String split at commas; null when unset. */
    public String[] getListSetting(SetupKey key) {
        Object v = get(key.name());
        return v == null || v instanceof String[] ? (String[]) v : StringUtil.split(v.toString(), false, ',');
    }

    public Object getSettingValue(SetupKey key) {
        return get(key.name());
    }
}
