package SolbeRix;

/** A Statement under the name the pipeline uses. */
public abstract class SqlStatement extends Statement {
}
