package SolbeRix;

/**
 * Receives a result: start, one writeRow per row, then end; error instead when it fails.
 */
public interface RowHandler
{
    void start(WriterContext ctx) throws OlapException;

    void writeRow(WriterContext ctx, RowSource row) throws OlapException;

    void end(WriterContext ctx) throws OlapException;

    void error(WriterContext ctx, OlapException error) throws OlapException;
}
