package SolbeRix;

import java.util.function.Function;

/**
 * A select item that stands for the function set loaded for a table; it is not a column of the
 * result and has no value.
 */
public class FunctionField extends Expression {
    public FunctionField(DataConnection connection, FunctionSet functions, String catalog, String schema, String table, Object scope) {
        this.table = new TableName(catalog, schema, table);
        this.name = "";
    }

    @Override
    public Value evaluate(Function<Expression, Object> row) {
        return Value.NULL;
    }
}
