package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * The list behind the metadata collections: size() counts, get(i) gets, and filter(LIKE, pattern,
 * field) keeps the entries whose field matches the pattern as SQL LIKE, ignoring case.
 */
public abstract class InfoCollection<T> {
	public static final int LIKE = 5;

	protected final List<T> items = new ArrayList<T>();

	public int size() {
		return items.size();
	}

	public T get(int index) {
		return items.get(index);
	}

	public void add(T item) {
		items.add(item);
	}

	public List<T> toList() {
		return items;
	}

	/** The value of the named field (SchemaName, TableName, ...) of an entry. */
	protected abstract String field(T item, String name);

	public void filter(int op, String pattern, String field) {
		if (op != LIKE || pattern == null)
			return;
		items.removeIf(item -> {
			String value = field(item, field);
			return value == null || !LikeMatcher.matches(value, pattern);
		});
	}
}
