package SolbeRix;

/**
 * Dialect of a database the driver writes SQL for. This base writes standard SQL.
 */
public class SqlDialect {
    /** The identifier quote character. */
    public String quote = "\"";
    public boolean caseSensitive = false;

    /**
     * The dialect for a database name; PostgreSQL gets PostgreSqlDialect.
     */
    public static SqlDialect create(String name, Object options, Object settings) {
        if (name != null && (name.equalsIgnoreCase("postgresql") || name.equalsIgnoreCase("postgres"))) {
            PostgreSqlDialect d = new PostgreSqlDialect();
            d.caseSensitive = true;
            return d;
        }
        return new SqlDialect();
    }

    public String formatName(Token name) throws Exception {
        return name.text;
    }

    public String alterTableClause(AlterClause clause) throws Exception {
        throw new OlapException("SqlDialect", "The ALTER TABLE clause is not supported.");
    }

    /**
     * Null when the clause is not one this dialect knows.
     */
    public AlterClause parseAlterClause(TokenStream stk) throws Exception {
        return null;
    }

    public String columnDefinition(ColumnDefinition column) throws Exception {
        return IdentifierQuoter.POSTGRES.quote(SqlNames.normalize(column.name, IdentifierQuoter.POSTGRES)) + " "
                + SqlParsing.formatDataType(column.dataType, column.size, column.scale);
    }

    /**
     * Null when no column is a key.
     */
    public String primaryKeyClause(ExpressionList<ColumnDefinition> columns) throws Exception {
        return null;
    }

    public ColumnDefinition parseColumnDefinition(TokenStream stk) throws Exception {
        return SqlParsing.parseColumnDefinition(stk, null, this);
    }
}
