// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Path -> handler. Paths are matched exactly and case-sensitively, without the query string
 * ("/task/Tags/getshowlist" and "/task/tags/listall" are different paths, as in the app). Any
 * HTTP method reaches the handler. Prefix routes (e.g. "/uploads/") serve whole folders.
 */
public final class Router {
	private final Map<String, Handler> exact = new LinkedHashMap<String, Handler>();
	private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();

	/** Registers an exact path. */
	public void add(String path, Handler h) {
		exact.put(path, h);
	}

	/** Registers every path that starts with prefix (e.g. "/uploads/"). Exact paths win. */
	public void prefix(String prefix, Handler h) {
		prefixes.put(prefix, h);
	}

	/** The handler for path, or null. The longest matching prefix wins among prefixes. */
	public Handler find(String path) {
		Handler h = exact.get(path);
		if (h != null) {
			return h;
		}
		String best = null;
		for (String p : prefixes.keySet()) {
			if (path.startsWith(p) && (best == null || p.length() > best.length())) {
				best = p;
			}
		}
		return best == null ? null : prefixes.get(best);
	}
}
