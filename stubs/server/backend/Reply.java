// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An answer: the app's JSON envelope {@code {"code":int,"msg":"…","items":…}} (items an object,
 * array, number or string; null becomes ""), or raw bytes (images, pages).
 */
public final class Reply {
	/** Nulls are written (e.g. "homeadv":null) and no HTML escaping, so texts stay readable. */
	public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	final int status;
	final String contentType;
	private final byte[] raw;
	private final Map<String, Object> json;

	private Reply(int status, String contentType, byte[] raw, Map<String, Object> json) {
		this.status = status;
		this.contentType = contentType;
		this.raw = raw;
		this.json = json;
	}

	/** Success with items "". */
	public static Reply ok() {
		return ok("", "成功");
	}

	/** Success with these items (a Map, List, String, Number ... serialized by Gson). */
	public static Reply ok(Object items) {
		return ok(items, "成功");
	}

	public static Reply ok(Object items, String msg) {
		return envelope(0, msg, items);
	}

	/** A non-zero code with a message the app shows; items "". */
	public static Reply fail(int code, String msg) {
		return envelope(code, msg, "");
	}

	public static Reply fail(int code, String msg, Object items) {
		return envelope(code, msg, items);
	}

	private static Reply envelope(int code, String msg, Object items) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("msg", msg == null ? "" : msg);
		m.put("items", items == null ? "" : items);
		return new Reply(200, "application/json; charset=utf-8", null, m);
	}

	/** Adds a top-level field beside code/msg/items (a few screens read e.g. "count" there). */
	public Reply with(String key, Object value) {
		if (json == null) {
			throw new IllegalStateException("not a JSON reply");
		}
		json.put(key, value);
		return this;
	}

	public static Reply bytes(String contentType, byte[] data) {
		return new Reply(200, contentType, data, null);
	}

	public static Reply html(String page) {
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
	}

	/** A plain HTTP 404 (for files and images, so image loaders see a failure). */
	public static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
	}

	byte[] body() {
		if (raw != null) {
			return raw;
		}
		return GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
	}
}
