package SolbeRix;

/** A query the driver runs or ran: a id, b connection id, c SQL, d start, e running, f affected rows. */
class QueryInfo {
	String a;
	String b;
	String c;
	DateValue d;
	boolean e;
	long f;
}
