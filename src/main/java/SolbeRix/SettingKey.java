package SolbeRix;

/** Keys of the global settings the DML commands read. */
public enum SettingKey {
    SupportDeleteAll, BatchOperationMode
}
