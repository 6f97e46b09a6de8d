// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

/**
 * Rows of one kind by id, in insertion order. {@link #add} gives a row without an id (id 0) the
 * next free id; a row with an id (seed data) keeps it. Not thread-safe on its own: the backend
 * runs every handler while holding the Store's lock.
 */
public final class Table<T extends Rec> implements Iterable<T> {
	private final LinkedHashMap<Integer, T> rows = new LinkedHashMap<Integer, T>();
	private int next = 1;

	public T add(T row) {
		if (row.id <= 0) {
			row.id = next;
		}
		if (rows.containsKey(row.id)) {
			throw new IllegalStateException("id " + row.id + " already used");
		}
		next = Math.max(next, row.id + 1);
		rows.put(row.id, row);
		return row;
	}

	/** The row with this id, or null. */
	public T get(int id) {
		return rows.get(id);
	}

	/** The row whose id is this text, or null (also for "" or a non-number). */
	public T get(String id) {
		try {
			return rows.get(Integer.parseInt(id.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	public boolean remove(int id) {
		return rows.remove(id) != null;
	}

	/** A copy of all rows, oldest first. */
	public List<T> all() {
		return new ArrayList<T>(rows.values());
	}

	/** The rows that match, oldest first. */
	public List<T> where(Predicate<T> p) {
		List<T> out = new ArrayList<T>();
		for (T r : rows.values()) {
			if (p.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** The first (oldest) matching row, or null. */
	public T first(Predicate<T> p) {
		for (T r : rows.values()) {
			if (p.test(r)) {
				return r;
			}
		}
		return null;
	}

	/** The last (newest) matching row, or null. */
	public T last(Predicate<T> p) {
		T found = null;
		for (T r : rows.values()) {
			if (p.test(r)) {
				found = r;
			}
		}
		return found;
	}

	public int count(Predicate<T> p) {
		int n = 0;
		for (T r : rows.values()) {
			if (p.test(r)) {
				n++;
			}
		}
		return n;
	}

	public int size() {
		return rows.size();
	}

	@Override
	public Iterator<T> iterator() {
		return all().iterator();
	}
}
