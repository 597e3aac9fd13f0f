package SolbeRix;

/**
 * Configuration of output columns.
 */
public class ColumnSpec
{
    /** How one column is written: its type name and the alias it is shown under. */
    public static class Column
    {
        public String type;
        public String alias;

        public Column(String type, String alias)
        {
            this.type = type;
            this.alias = alias;
        }
    }
}
