package SolbeRix;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The queries run through the driver in this process. begin registers one as running, end marks
 * it finished with its affected rows; find(connId, id) lists them, narrowed by either when given.
 */
class QueryRegistry {
	private static final List<QueryInfo> queries = new ArrayList<QueryInfo>();
	private static final AtomicLong ids = new AtomicLong();

	static synchronized QueryInfo begin(String connectionId, String sql) {
		QueryInfo info = new QueryInfo();
		info.id = String.valueOf(ids.incrementAndGet());
		info.connectionId = connectionId;
		info.sql = sql;
		info.startTime = new DateValue(new Date());
		info.running = true;
		info.affectedRows = -1;
		queries.add(info);
		return info;
	}

	static synchronized void end(QueryInfo info, long affectedRows) {
		info.running = false;
		info.affectedRows = affectedRows;
	}

	static synchronized QueryInfo[] find(String connectionId, String id) {
		List<QueryInfo> found = new ArrayList<QueryInfo>();
		for (QueryInfo q : queries) {
			if ((connectionId == null || connectionId.equals(q.connectionId)) && (id == null || id.equals(q.id)))
				found.add(q);
		}
		return found.toArray(new QueryInfo[0]);
	}
}
