package SolbeRix;

/** The data operations a provider may support. */
public enum OperationType {
    INSERT, UPDATE, DELETE, UPSERT
}
