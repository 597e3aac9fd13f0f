package SolbeRix;

/** Optional engine features, switched in the global settings under their names. */
public enum Feature {
    SupportSchemaOnlyQuery, SupportNoTableQuery
}
