package SolbeRix;

/**
 * One clause of an ALTER TABLE statement.
 */
public abstract class AlterClause {
}
