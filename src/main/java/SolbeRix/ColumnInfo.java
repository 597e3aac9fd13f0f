/*
 * Holds one column's description, set once through the static create factory and read through
 * getters. getColumnName and getDataType return the same values as getName and getType.
 * isGeneratedColumn, isOwnedByDb and isHidden are not stored fields: each parses the attribute of
 * that name from the options table and reads false when it is absent.
 */
package SolbeRix;

import java.util.Hashtable;

/**
 * The description of one column of a table or result: where it comes from, its java.sql.Types
 * type, size (-1 = unset), flags and free attributes (e.g. IsPseudoColumn).
 */
public class ColumnInfo
{
    private int ordinal;
    private String catalog;
    private String schema;
    private String table;
    private String baseTable;
    private String name;
    private String baseColumn;
    /**
     * A java.sql.Types code, returned by both getType and getDataType.
     */
    private int dataType;
    private String typeName;
    private int columnSize;
    private int precision;
    private int scale;
    private boolean nullable;
    private boolean readOnly;
    private boolean key;
    private boolean unique;
    private boolean autoIncrement;
    private String defaultValue;
    private String description;
    private String label;
    /**
     * Free attributes; create always sets a table here, an empty one when none is given.
     */
    private Hashtable<String, String> options;

    /**
     * A column with the given values. The attributes are options, or the template's when options
     * is null.
     */
    public static ColumnInfo create(ColumnInfo template, int ordinal, String catalog, String schema, String table,
            String baseTable, String column, String baseColumn, int dataType, String typeName, int columnSize,
            int precision, int scale, boolean nullable, boolean readOnly, boolean key, boolean unique,
            boolean autoIncrement, String defaultValue, String description, String label,
            Hashtable<String, String> options)
    {
        ColumnInfo c = new ColumnInfo();
        c.ordinal = ordinal;
        c.catalog = catalog;
        c.schema = schema;
        c.table = table;
        c.baseTable = baseTable;
        c.name = column;
        c.baseColumn = baseColumn;
        c.dataType = dataType;
        c.typeName = typeName;
        c.columnSize = columnSize;
        c.precision = precision;
        c.scale = scale;
        c.nullable = nullable;
        c.readOnly = readOnly;
        c.key = key;
        c.unique = unique;
        c.autoIncrement = autoIncrement;
        c.defaultValue = defaultValue;
        c.description = description;
        c.label = label;
        // Only the attributes can come from the template, and only when options is null; every
        // other value comes from the arguments, so the template may be null.
        Hashtable<String, String> attrs = options != null ? options : template != null ? template.options : null;
        // The chosen table is copied, so later changes to the caller's or the template's table do
        // not reach this column.
        c.options = attrs != null ? new Hashtable<String, String>(attrs) : new Hashtable<String, String>();
        return c;
    }

    public int getOrdinal() { return ordinal; }

    public String getName() { return name; }

    public String getColumnName() { return getName(); }

    public int getType() { return dataType; }

    public int getDataType() { return getType(); }

    public String getTypeName() { return typeName; }

    public int getColumnSize() { return columnSize; }

    public int getPrecision() { return precision; }

    public int getScale() { return scale; }

    public boolean isNullable() { return nullable; }

    public boolean isReadOnly() { return readOnly; }

    public boolean isKey() { return key; }

    public boolean isUnique() { return unique; }

    public boolean isAutoIncrement() { return autoIncrement; }

    public String getDefaultValue() { return defaultValue; }

    public String getDescription() { return description; }

    public String getLabel() { return label; }

    public Hashtable<String, String> getOptions() { return options; }

    /** An attribute, or null when not set. */
    public String getAttribute(String attribute) { return attribute == null ? null : options.get(attribute); }


    public String getCatalogName() { return catalog; }

    public String getSchemaName() { return schema; }

    public String getTableName() { return table; }






    /** Generated, owned by the database, hidden: read from the attributes of those names. */
    public boolean isGeneratedColumn() { return StringUtil.parseBoolean(getAttribute("IsGeneratedColumn"), false); }

    public boolean isOwnedByDb() { return StringUtil.parseBoolean(getAttribute("IsOwnedByDb"), false); }

    /**
     * ColumnFactory.createColumn sets IsHidden to true for hidden columns.
     */
    public boolean isHidden() { return StringUtil.parseBoolean(getAttribute("IsHidden"), false); }





}
