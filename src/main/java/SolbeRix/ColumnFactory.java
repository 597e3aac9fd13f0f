package SolbeRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds the column descriptions of the sys_* layouts, and reads the PseudoColumns property
 * ("table.column,..." with "*" for every table).
 */
class ColumnFactory {
	/**
	 * A column of catalog.schema.table: size as text, ordinal, type name (string, int, boolean,
	 * short, long, timestamp), then key, readOnly, default, description, label, base column,
	 * autoIncrement, base table and hidden.
	 */
	static ColumnInfo createColumn(String catalog, String schema, String table, String column, String size, int ordinal,
			String typeName, boolean key, boolean readOnly, String defaultValue, String description, String label,
			String baseColumn, boolean autoIncrement, String baseTable, boolean hidden) {
		return createColumn(catalog, schema, table, column, size, ordinal, typeName, key, readOnly, defaultValue, description,
				label, baseColumn, autoIncrement, baseTable, hidden, true, null, null);
	}

	/** The same with nullable, a label override (when not null) and attributes such as IsPseudoColumn. */
	static ColumnInfo createColumn(String catalog, String schema, String table, String column, String size, int ordinal,
			String typeName, boolean key, boolean readOnly, String defaultValue, String description, String label,
			String baseColumn, boolean autoIncrement, String baseTable, boolean hidden, boolean nullable,
			String otherLabel, Hashtable attributes) {
		Hashtable<String, String> options = new Hashtable<String, String>();
		if (attributes != null)
			for (Object k : attributes.keySet())
				options.put(String.valueOf(k), String.valueOf(attributes.get(k)));
		if (hidden)
			options.put("IsHidden", "true");
		int columnSize = StringUtil.isNullOrEmpty(size) ? -1 : Integer.parseInt(size.trim());
		return ColumnInfo.create(null, ordinal, catalog, schema, table, StringUtil.isNullOrEmpty(baseTable) ? table : baseTable,
				column, StringUtil.isNullOrEmpty(baseColumn) ? column : baseColumn, DataTypeNames.toSqlType(typeName), typeName,
				columnSize, -1, -1, nullable, readOnly, key, false, autoIncrement, defaultValue, description,
				otherLabel != null ? otherLabel : label, options);
	}

	/** The pseudo column names the property lists for the table. */
	static List getPseudoColumns(String pseudoColumns, String table) {
		List<String> names = new ArrayList<String>();
		if (StringUtil.isNullOrEmpty(pseudoColumns))
			return names;
		for (String entry : StringUtil.split(pseudoColumns, true, ',')) {
			int dot = entry.lastIndexOf('.');
			String t = dot < 0 ? "*" : entry.substring(0, dot).trim();
			if (t.equals("*") || t.equalsIgnoreCase(table))
				names.add(entry.substring(dot + 1).trim());
		}
		return names;
	}

	static boolean isPseudoColumn(List pseudoColumns, String column) {
		for (Object name : pseudoColumns) {
			if (String.valueOf(name).equalsIgnoreCase(column))
				return true;
		}
		return false;
	}
}
