package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * One domain of the backend stand-in (users, tasks, ads, messages, ...). Every public class of
 * package {@code backend} that implements Api and has a no-argument constructor is found by
 * {@link Backend} at start-up and asked to register its paths; nothing else needs editing to add
 * a domain. Two classes registering the same path stop the start with an error naming both.
 */
public interface Api {

	/** Registers this domain's paths, e.g. {@code r.add("/user/info", q -> ...)}. */
	void register(Router r, Store s);

	/** Page {@code page} (1-based) of {@code size} rows of {@code all}; empty past the end. */
	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}
}
