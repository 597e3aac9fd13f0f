package SolbeRix;

/**
* BaseMetadataReader is an abstract base class for parsing values of a column,
* holding the column's metadata, a type hint and a fallback type.
*/
abstract class BaseMetadataReader {
	protected ColumnInfo metaInfo;
	protected DataType typeHint;
	protected DataType fallbackType;
	

	/**
	 * Must be called before parseValue; until then all three fields are null.
	 */
	protected void init(ColumnInfo metaInfo, DataType iType, DataType defaultType) {
		this.metaInfo = metaInfo;
		this.typeHint = iType;
		this.fallbackType = defaultType;
	}

	public abstract Object parseValue(String value, int offset, int length) throws OlapException;

	/**
	 * A null mapping yields DataType.UNSPECIFIED instead of throwing, and secondaryOf does the
	 * same.
	 */
	protected static DataType primaryOf(TypeMapping odbcType) {
		if (odbcType != null)
			return odbcType.getPrimaryType();
		else
			return DataType.UNSPECIFIED;
	}

	protected static DataType secondaryOf(TypeMapping odbcType) {
		if (odbcType != null)
			return odbcType.getSecondaryType();
		else
			return DataType.UNSPECIFIED;
	}
}
