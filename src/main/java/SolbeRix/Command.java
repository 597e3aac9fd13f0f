package SolbeRix;

/**
 * A statement to run, as handed to a catalog's openCursor. SsasCommand is the SSAS driver's kind.
 */
public class Command
{
    protected SqlStatement statement;

    public Command(SqlStatement statement)
    {
        this.statement = statement;
    }

    public SqlStatement getStatement()
    {
        return statement;
    }
}
