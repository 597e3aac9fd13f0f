package SolbeRix;

/** A query the driver runs or ran: id, connectionId, sql, startTime, running, affectedRows. */
class QueryInfo {
	String id;
	String connectionId;
	String sql;
	DateValue startTime;
	boolean running;
	long affectedRows;
}
