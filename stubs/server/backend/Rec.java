// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every stored row: an id given by its {@link Table}, and {@code ext}, a free map for a
 * value later code needs before the record class grows a proper field.
 */
public abstract class Rec {
	public int id;
	public Map<String, Object> ext = new LinkedHashMap<String, Object>();

	/** ext value as a string ("" when absent). */
	public String ext(String key) {
		Object v = ext.get(key);
		return v == null ? "" : String.valueOf(v);
	}
}
