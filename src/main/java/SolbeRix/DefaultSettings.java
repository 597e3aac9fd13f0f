/*
 * A settings object with nothing in it: every query answers false or zero, apply visits nothing,
 * and copy returns a new instance that is just as empty.
 */
package SolbeRix;

public class DefaultSettings extends SettingsBase {

   public DefaultSettings() throws Exception {
   }

   @Override
   public boolean isSupported() throws Exception {
      return false;
   }

   @Override
   public boolean isDefault() throws Exception {
      return false;
   }

   @Override
   public boolean isSet(int index) throws Exception {
      return false;
   }

   @Override
   public int getCount() {
      return 0;
   }

   @Override
   public SettingsBase copy() throws Exception {
      DefaultSettings r = new DefaultSettings();
      // Because apply has an empty body, the copy takes no state from this object.
      apply(r);
      return r;
   }

   @Override
   public void apply(Visitor visitor) {

   }
}
