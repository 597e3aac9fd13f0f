package SolbeRix;

/** A Statement under the name the rewriters use. */
public abstract class StatementBase extends SqlStatement {
}
