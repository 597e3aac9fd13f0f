package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the replication status records of a store (a List of Rows with the cells ReplicateId,
 * Query, Source, Destination, Other, Info, Status, AffectedRows), narrowed by a filter. next()
 * moves to the next record; the other getters read the current one.
 */
class ReplicationQuery {
	private final List<Row> records = new ArrayList<Row>();
	private QueryFilter filter;
	private int position = -1;

	static ReplicationQuery open(SsasConnection connection, Object store) {
		ReplicationQuery query = new ReplicationQuery();
		if (store instanceof List) {
			for (Object o : (List)store)
				query.records.add((Row)o);
		}
		return query;
	}

	void setFilter(QueryFilter filter) {
		this.filter = filter;
	}

	boolean next() {
		while (++position < records.size()) {
			Row row = records.get(position);
			if (filter == null || filter.getWhere() == null
					|| !filter.getWhere().evaluate(e -> row.get(e.getName())).equals(false))
				return true;
		}
		return false;
	}

	private String cell(String name) {
		return records.get(position).get(name);
	}

	String getReplicateId() { return cell("ReplicateId"); }
	String getQuery() { return cell("Query"); }
	String getSource() { return cell("Source"); }
	String getDestination() { return cell("Destination"); }
	String getOther() { return cell("Other"); }
	String getInfo() { return cell("Info"); }
	String getStatus() { return cell("Status"); }
	DateValue getLastModTime() { return null; }
	DateValue getLastRunTime() { return null; }
	long getAffectedRows() { return cell("AffectedRows") == null ? 0 : Long.parseLong(cell("AffectedRows")); }
}
