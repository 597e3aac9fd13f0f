package SolbeRix;

/** Reads the hints a request carries. */
public class QueryHints {
    public static boolean isSchemaOnly(QueryOptions request) {
        return request != null && request.schemaOnly;
    }
}
