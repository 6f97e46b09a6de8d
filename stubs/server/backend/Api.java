// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * One domain of the backend stand-in (users, tasks, ads, messages, ...), listed in
 * {@link Backend}'s APIS and asked at start-up to register its paths.
 */
public interface Api {

	/** Registers this domain's paths, e.g. {@code r.add("/user/info", q -> ...)}. */
	void register(Router r, Store s);

	/**
	 * A list page: code 0 with its rows, or code 1 "没有更多数据" with no rows, as the list screens
	 * show their no-data view (or the end of the list) only for a non-zero code.
	 */
	static Reply list(List<?> rows) {
		return rows.isEmpty() ? Reply.fail(ApiError.FAILED, "没有更多数据", rows) : Reply.ok(rows);
	}

	/** Page {@code page} (1-based) of {@code size} rows of {@code all}; empty past the end. */
	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}
}
