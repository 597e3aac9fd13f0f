package SolbeRix;

/** Checks the schema names queries name. */
public class SchemaRegistry {
    public static void check(String schema) throws OlapException {
        if (schema.trim().isEmpty()) {
            throw new OlapException("SchemaRegistry", "The schema name is empty.");
        }
    }
}
