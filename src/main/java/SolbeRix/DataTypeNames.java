package SolbeRix;

import java.sql.Types;

/** The driver's type names (string, int, boolean, ...) and their java.sql.Types codes. */
class DataTypeNames {
	private static final String[] NAMES = {"string", "int", "boolean", "short", "long", "timestamp", "double", "float", "decimal", "date", "time", "datetime"};
	private static final int[] CODES = {Types.VARCHAR, Types.INTEGER, Types.BOOLEAN, Types.SMALLINT, Types.BIGINT, Types.TIMESTAMP, Types.DOUBLE, Types.REAL, Types.DECIMAL, Types.DATE, Types.TIME, Types.TIMESTAMP};

	/** The name of a java.sql.Types code; "string" for codes without one. */
	static String toTypeName(int sqlType) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == sqlType)
				return NAMES[i];
		}
		return "string";
	}

	/** The java.sql.Types code of a type name, ignoring case; VARCHAR for unknown names. */
	static int toSqlType(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name))
				return CODES[i];
		}
		return Types.VARCHAR;
	}
}
