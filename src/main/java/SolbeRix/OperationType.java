package SolbeRix;

/** The data operations a provider may support. */
public enum OperationType {
    DELETE
}
