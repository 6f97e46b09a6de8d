package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /UpdateSoft/get_newsoft: the operator's newest app version, as util.AppUpdater reads it
 * (items.versioncode, versionname, url = absolute APK URL, desc).
 */
public class MiscApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// The newest version from the seed. When the caller sends its own version code as
		// "versioncode" (or "version"), "hasnew" says whether the newest one is newer ("yes"/"no");
		// without it there is no "hasnew" and the caller compares versioncode itself.
		r.add("/UpdateSoft/get_newsoft", q -> {
			Config.Version v = s.config.version;
			int mine = q.intParam("versioncode", q.intParam("version", -1));
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("versioncode", v.versioncode);
			items.put("versionname", v.versionname);
			items.put("url", q.abs(v.url));
			items.put("desc", v.desc);
			items.put("force", v.force ? "1" : "0");
			if (mine >= 0) {
				items.put("hasnew", v.versioncode > mine ? "yes" : "no");
			}
			return Reply.ok(items);
		});
	}
}
