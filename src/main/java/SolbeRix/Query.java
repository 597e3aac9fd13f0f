package SolbeRix;

/** A Statement under the name the rewriters return. */
public abstract class Query extends StatementBase {
}
