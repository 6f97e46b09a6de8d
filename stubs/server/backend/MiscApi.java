// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /UpdateSoft/get_newsoft: the operator's newest app version, as util.AppUpdater reads it
 * (items.versioncode, versionname, url = absolute APK URL, desc), and that version's download: a
 * small placeholder file, as no APK is built here.
 */
public class MiscApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// The newest version from the seed (the caller compares versioncode with its own).
		r.add("/UpdateSoft/get_newsoft", q -> {
			Config.Version v = s.config.version;
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("versioncode", v.versioncode);
			items.put("versionname", v.versionname);
			items.put("url", q.abs(v.url));
			items.put("desc", v.desc);
			return Reply.ok(items);
		});
		r.prefix("/download/", q -> q.path.equals(s.config.version.url)
				? Reply.bytes("application/vnd.android.package-archive",
						("placeholder of lexiang " + s.config.version.versionname + ".apk\n").getBytes(StandardCharsets.UTF_8))
				: Reply.notFound());
	}
}
