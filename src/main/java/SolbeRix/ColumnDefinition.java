package SolbeRix;

/**
 * A column of a CREATE or ALTER TABLE statement.
 */
public class ColumnDefinition {
    public String name;
    public String dataType;
    public String size;
    public String scale;
    /** Non-empty when the column is auto-incremented. */
    public String autoIncrement;
    public boolean primaryKey;
}
