package SolbeRix;

/** Execute options: SCHEMA_ONLY asks for the result's columns without any rows. */
class RowLimit {
	static final int SCHEMA_ONLY = 1;

	static boolean isSchemaOnly(int options) {
		return (options & SCHEMA_ONLY) != 0;
	}
}
