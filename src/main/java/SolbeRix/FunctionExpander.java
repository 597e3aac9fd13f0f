package SolbeRix;

/**
 * Expands the table-valued functions of a query's FROM into a copy of the query; the parser
 * makes no function tables, so the copy reads the same tables.
 */
public class FunctionExpander {
    public static QueryDefinition expand(QueryDefinition query, BaseQuery owner) throws Exception {
        return QueryDefinition.parse(query.toSql());
    }
}
