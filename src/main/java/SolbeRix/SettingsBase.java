package SolbeRix;

/**
 * Base of the settings objects. A settings object is also a Visitor, so that copy() can apply one
 * settings object to another; by default nothing is set and apply copies nothing.
 **/
public abstract class SettingsBase implements Visitor
{
    public boolean isSupported() throws Exception
    {
        return true;
    }

    public boolean isDefault() throws Exception
    {
        return getCount() == 0;
    }

    public boolean isSet(int index) throws Exception
    {
        return false;
    }

    public int getCount()
    {
        return 0;
    }

    public SettingsBase copy() throws Exception
    {
        return this;
    }

    public void apply(Visitor visitor)
    {
    }
}
