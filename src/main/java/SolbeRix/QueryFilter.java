package SolbeRix;

/** The WHERE of a statement given as a filter, e.g. to narrow the replication status rows. */
public class QueryFilter {
	private final Filter where;

	public QueryFilter(Filter where) {
		this.where = where;
	}

	public Filter getWhere() {
		return where;
	}
}
