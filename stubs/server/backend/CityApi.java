// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** The cities of CityListActivity: /province/info/getcitylist -> items {"cities":[name, ...]}. */
public class CityApi implements Api {

	@Override
	public void register(Router r, Store s) {
		r.add("/province/info/getcitylist", q -> {
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("cities", s.config.cities);
			return Reply.ok(items);
		});
	}
}
