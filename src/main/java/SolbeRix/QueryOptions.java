package SolbeRix;

/**
 * Options of one query run. schemaOnly asks for the result's columns without rows.
 */
public class QueryOptions {
    public boolean schemaOnly;
}
