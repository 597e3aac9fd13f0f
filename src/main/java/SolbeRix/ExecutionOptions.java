package SolbeRix;

/** QueryOptions under the name the loaders use. */
public class ExecutionOptions extends QueryOptions {
}
