package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the replication status records of a store (a List of Rows with the cells ReplicateId,
 * Query, Source, Destination, Other, Info, Status, AffectedRows), narrowed by a filter. a()
 * moves to the next record; the other getters read the current one.
 */
class ReplicationQuery {
	private final List<Row> records = new ArrayList<Row>();
	private QueryFilter filter;
	private int position = -1;

	static ReplicationQuery a(SsasConnection connection, Object store) {
		ReplicationQuery query = new ReplicationQuery();
		if (store instanceof List) {
			for (Object o : (List)store)
				query.records.add((Row)o);
		}
		return query;
	}

	void a(QueryFilter filter) {
		this.filter = filter;
	}

	boolean a() {
		while (++position < records.size()) {
			Row row = records.get(position);
			if (filter == null || filter.getWhere() == null
					|| !filter.getWhere().evaluate(e -> row.c(e.getName())).equals(false))
				return true;
		}
		return false;
	}

	private String cell(String name) {
		return records.get(position).c(name);
	}

	String k() { return cell("ReplicateId"); }
	String g() { return cell("Query"); }
	String h() { return cell("Source"); }
	String i() { return cell("Destination"); }
	String j() { return cell("Other"); }
	String e() { return cell("Info"); }
	String d() { return cell("Status"); }
	DateValue b() { return null; }
	DateValue c() { return null; }
	long f() { return cell("AffectedRows") == null ? 0 : Long.parseLong(cell("AffectedRows")); }
}
