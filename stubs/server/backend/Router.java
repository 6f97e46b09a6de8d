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
	private final Map<String, String> owners = new LinkedHashMap<String, String>();
	private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();
	private String owner = "?";

	/** Set by Backend while a domain registers, to name both owners of a duplicate path. */
	void owner(String name) {
		owner = name;
	}

	/** Registers an exact path. */
	public void add(String path, Handler h) {
		if (exact.containsKey(path)) {
			throw new IllegalStateException("path " + path + " registered twice: by " + owners.get(path)
					+ " and by " + owner);
		}
		exact.put(path, h);
		owners.put(path, owner);
	}

	/** Registers every path that starts with prefix (e.g. "/uploads/"). Exact paths win. */
	public void prefix(String prefix, Handler h) {
		if (prefixes.containsKey(prefix)) {
			throw new IllegalStateException("prefix " + prefix + " registered twice (" + owner + ")");
		}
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

	/** Every exact path with the domain that registered it (for a listing or a check). */
	public Map<String, String> paths() {
		return new LinkedHashMap<String, String>(owners);
	}
}
