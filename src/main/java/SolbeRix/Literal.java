package SolbeRix;

/**
 * A literal value in a statement: its kind and its text. getValue() is the text (for a
 * parameter marker, the parameter's name).
 */
public class Literal extends Expression
{
    private final ValueType type;
    private final String value;

    public Literal(ValueType type, String value)
    {
        this.type = type;
        this.value = value;
        this.name = value;
    }

    /** Its value; a parameter marker's is unknown until bound. */
    @Override
    public Value evaluate(java.util.function.Function<Expression, Object> row)
    {
        if (type == ValueType.PARAMETER) return Value.UNKNOWN;
        if (value == null || type == ValueType.NULL) return Value.NULL;
        if (type == ValueType.BOOLEAN) return Value.of(Boolean.parseBoolean(value));
        return new Value(type, value);
    }

    public ValueType getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }
}
