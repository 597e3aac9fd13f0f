/*
 * Reads column metadata for a cube, turning each measure and each hierarchy level into one column
 * row. readCubes sets catalog and cube restrictions, then runs a measures query and a levels query
 * with this object as the row callback. readColumns maps every returned row into output and
 * commits it, choosing its layout from measureMode: measures keep their mapped type, precision and
 * scale, while levels become string columns of size 250 named from their unique name. measureMode
 * and nameBuffer are instance state, so two reads must not overlap on one instance.
 */
package SolbeRix;

public class CatalogColumnsReader extends SchemaReaderBase implements ColumnSource, RowCallback {
    /**
     * Output keys for the extra level and hierarchy values that are not standard column
     * properties.
     */
    public static final String LEVEL_UNIQUE_NAME_KEY = "other:leveluniquename";
    public static final String HIERARCHY_UNIQUE_NAME_KEY = "other:hierarchyuniquename";
    public static final String LEVEL_NUMBER_KEY = "other:levelnumber";

    /**
     * Reused by joinLevelName and cleared at the start of each call.
     */
    private StringBuilder nameBuffer;
    private boolean measureMode;

    public CatalogColumnsReader() {
        super();

        measureMode = true;

        nameBuffer = new StringBuilder();
    }

    @Override
    public String getDefaultName() {
        return "";
    }

    @Override
    public void readCatalog(OlapSession session) throws OlapException {
        readSchema(session);
        readCubes(session);
    }

    public void readCubes(OlapSession session) throws OlapException {
        String catalog = session.getProperty("catalogname");
        // With no catalogname property, the catalog is resolved from the tablename property
        // instead.
        if (StringUtil.isNullOrEmpty(catalog))
            catalog = CatalogResolver.resolve(session, session.getProperty("tablename"), true).getName();

        restrictions.set("catalog", catalog);
        restrictions.set("cube", session.getProperty("tablename"));
        // Measures must be queried before levels: readColumns picks its branch from measureMode,
        // which is set for the measures query and cleared for the levels query.
        measureMode = true;
        session.query(new MeasuresRequest(), restrictions, this);

        measureMode = false;
        session.query(new LevelsRequest(), restrictions, this);
    }

    @Override
    public void readColumns(Row row) throws OlapException {
        beginRow(row);

        // The catalog name is written under three keys, BaseCatalogName, CatalogName and
        // catalogname.
        output.put("BaseCatalogName", row.get("CATALOG_NAME"));

        output.put("CatalogName", row.get("CATALOG_NAME"));
        output.put("catalogname", row.get("CATALOG_NAME"));
        output.put("TableName", row.get("CUBE_NAME"));
        if (measureMode) {
            output.put("ColumnName", row.get("MEASURE_NAME"));
            output.put(LEVEL_UNIQUE_NAME_KEY, row.get("MEASURE_UNIQUE_NAME"));
            output.put("DataTypeName", mapDataType(row.get("DATA_TYPE")));
            String scale = row.get("NUMERIC_SCALE");
            output.put("ColumnSize", row.get("NUMERIC_PRECISION"));
            // NumericScale is written only when the scale is not "-1"; ColumnSize always gets the
            // precision.
            if (!scale.equals("-1"))
                output.put("NumericScale", row.get("NUMERIC_SCALE"));
        } else {
            // "(All)" level rows return before commit, so they produce no column.
            if (row.get("LEVEL_NAME").equals("(All)"))
                return;

            output.put("ColumnName", joinLevelName(row.get("LEVEL_UNIQUE_NAME")));
            output.put(LEVEL_UNIQUE_NAME_KEY, row.get("LEVEL_UNIQUE_NAME"));
            output.put(HIERARCHY_UNIQUE_NAME_KEY, row.get("HIERARCHY_UNIQUE_NAME"));
            output.put(LEVEL_NUMBER_KEY, row.get("LEVEL_NUMBER"));
            output.put("DataTypeName", "string");
            output.put("ColumnSize", "250");
        }

        output.commit();
    }

    /**
     * Splits the unique name on '.', skips a part equal to the last part kept, strips brackets,
     * turns spaces into underscores and joins with single spaces. For example
     * "[Date].[Date].[Calendar Year]" becomes "Date Calendar_Year". The comparison is made before
     * stripping, against the last kept part only.
     */
    private String joinLevelName(String levelUniqueName) {
        nameBuffer.setLength(0);

        String[] parts = StringUtil.split(levelUniqueName, true, '.');

        String lastPart = null;

        for (int i = 0; i < parts.length; i++) {
            if (lastPart != null && lastPart.equals(parts[i])) {
                parts[i] = null;
            } else {
                lastPart = parts[i];

                nameBuffer.append((nameBuffer.length() > 0 ? " " : "") + lastPart.replace("[", "").replace("]", "").replace(" ", "_"));
            }
        }

        return nameBuffer.toString();
    }

    /**
     * Maps a type code given as text to a type name; codes not listed fall back to "double", so
     * "19" gives "long" and "7" gives "double".
     */
    private String mapDataType(String odbcType) {
        String type = "double";
        if (odbcType.equals("2")) {
            type = "short"; 
        } else if (odbcType.equals("3")) {
            type = "long"; 
        } else if (odbcType.equals("4")) {
            type = "float"; 
        } else if (odbcType.equals("5")) {
            type = "double"; 
        } else if (odbcType.equals("6")) {
            // decimal type
            type = "decimal";
        } else if (odbcType.equals("8")) {
            type = "string"; 
        } else if (odbcType.equals("18")) {
            type = "short"; 
        } else if (odbcType.equals("19")) {
            type = "long"; 
        } else if (odbcType.equals("129")) {
            type = "string"; 
        } else if (odbcType.equals("130")) {
            type = "string"; 
        } else if (odbcType.equals("12")) {
            type = "double"; 
        }

        return type;
    }
}
