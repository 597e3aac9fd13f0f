package SolbeRix;

/** The kind of a statement. */
public enum Operation {
	SELECT, INSERT, UPDATE, DELETE, UPSERT
}
