package SolbeRix;

/** Keys of the global settings and connection options the metadata provider reads. */
public enum SetupKey {
	CustomizedSysCatalogs, CustomizedSysTableColumns, CustomizedSysTables, CustomizedSysViewColumns,
	CustomizedSysViews, CustomizedTableTypes, Dialect, EnableEFAdvancedQuery, ExpandCatalogSchemas,
	IdentifierCloseQuote, IdentifierOpenQuote, IdentifierPattern, KeyProperties, NumericFunctions,
	PreferredCacheOptions, ReplicationSkipTables, ReplicationTimeCheckColumns, SortTables,
	StringFunctions, SupportTransaction, SupportsMultipleCatalogs, SupportsMultipleSchemas,
	TimeDateFunctions
}
