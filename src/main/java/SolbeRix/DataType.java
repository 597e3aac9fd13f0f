package SolbeRix;

/**
 * A data type as written in SQL: a name such as "varchar" and its parameters, e.g. {"20"} for
 * varchar(20) or {"10", "2"} for numeric(10, 2).
 */
public class DataType
{
    /** No type given. */
    public static final DataType UNSPECIFIED = new DataType();

    private String name;
    private String[] parameters;

    public DataType()
    {
        this("", new String[0]);
    }

    public DataType(String name, String[] parameters)
    {
        this.name = name;
        this.parameters = parameters == null ? new String[0] : parameters;
    }

    public String getName()
    {
        return name;
    }

    public String[] getParameters()
    {
        return parameters;
    }
}
