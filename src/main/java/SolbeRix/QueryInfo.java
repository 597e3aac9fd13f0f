package SolbeRix;

/** A query the driver runs or ran: a id, b connection id, c SQL, d start, e running, f affected rows. */
class QueryInfo {
	String id;
	String connectionId;
	String sql;
	DateValue startTime;
	boolean running;
	long affectedRows;
}
