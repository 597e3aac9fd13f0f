package SolbeRix;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The queries run through the driver in this process. begin registers one as running, end marks
 * it finished with its affected rows; a(connId, id) lists them, narrowed by either when given.
 */
class QueryRegistry {
	private static final List<QueryInfo> queries = new ArrayList<QueryInfo>();
	private static final AtomicLong ids = new AtomicLong();

	static synchronized QueryInfo begin(String connectionId, String sql) {
		QueryInfo info = new QueryInfo();
		info.a = String.valueOf(ids.incrementAndGet());
		info.b = connectionId;
		info.c = sql;
		info.d = new DateValue(new Date());
		info.e = true;
		info.f = -1;
		queries.add(info);
		return info;
	}

	static synchronized void end(QueryInfo info, long affectedRows) {
		info.e = false;
		info.f = affectedRows;
	}

	static synchronized QueryInfo[] a(String connectionId, String id) {
		List<QueryInfo> found = new ArrayList<QueryInfo>();
		for (QueryInfo q : queries) {
			if ((connectionId == null || connectionId.equals(q.b)) && (id == null || id.equals(q.a)))
				found.add(q);
		}
		return found.toArray(new QueryInfo[0]);
	}
}
