// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ads and the home's focus pictures: /task/adn (slides, notice, home ad), /task/adn/getsplashadv
 * (WelcomeNewActivity's splash ad), /task/adn/jiekuadvapi (AboutMeActivity's ad call).
 */
public class AdApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// SlideShowView reads ad/ad_type/app_class/weburl/tasks (one entry per slide, same index);
		// FragmentHome reads notify/notifyid/homeadv, GuestFragmentHome notify. "target" is the
		// asking screen's class name. Slides of a task that no longer runs are left out; without
		// any slide the five slide keys are left out (an empty "ad" would break SlideShowView).
		r.add("/task/adn", q -> {
			String target = q.param("target");
			List<String> ad = new ArrayList<String>();
			List<String> adType = new ArrayList<String>();
			List<String> appClass = new ArrayList<String>();
			List<String> webUrl = new ArrayList<String>();
			List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
			for (Config.Slide slide : s.config.slides) {
				if (!slide.target.isEmpty() && !target.endsWith(slide.target)) {
					continue;
				}
				Map<String, Object> task = new LinkedHashMap<String, Object>();
				if ("0".equals(slide.type)) {
					TaskRec t = s.tasks.get(slide.task);
					if (t == null || !t.running(s)) {
						continue;
					}
					task.put("taskId", String.valueOf(t.id));
					task.put("taskType", t.type);
					task.put("shareChannel", t.shareChannel);
				}
				ad.add(q.abs(slide.image));
				adType.add(slide.type);
				appClass.add(slide.appClass.isEmpty() ? "null" : slide.appClass);
				webUrl.add(slide.webUrl.isEmpty() ? "null" : slide.webUrl);
				tasks.add(task);
			}
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			if (!ad.isEmpty()) {
				items.put("ad", ad);
				items.put("ad_type", adType);
				items.put("app_class", appClass);
				items.put("weburl", webUrl);
				items.put("tasks", tasks);
			}
			if (s.config.notice != null && !s.config.notice.text.isEmpty()) {
				items.put("notify", s.config.notice.text);
				items.put("notifyid", s.config.notice.id);
			}
			Map<String, String> homeAdv = null;
			if (s.config.homeAdv != null) {
				// FragmentHome's keys: t_share_pic (picture), t_id (task), t_app_class, t_app_webclass.
				homeAdv = new LinkedHashMap<String, String>(s.config.homeAdv);
				if (homeAdv.containsKey("t_share_pic")) {
					homeAdv.put("t_share_pic", q.abs(homeAdv.get("t_share_pic")));
				}
				// The ad's task also gives its type (t_type, as /task/info names it), which
				// TaskInfoActivity needs beside the id.
				TaskRec adTask = s.tasks.get(homeAdv.containsKey("t_id") ? homeAdv.get("t_id") : "");
				if (adTask != null) {
					homeAdv.put("t_type", adTask.type);
				}
			}
			items.put("homeadv", homeAdv);
			return Reply.ok(items);
		});

		// The operator's splash ad, or items "" (code 0), which WelcomeNewActivity takes as "no ad"
		// and enters the hall after 2 s.
		r.add("/task/adn/getsplashadv", q -> Reply.ok(ad(q, s.config.splashAd)));
		// The ad network keeps each request with the device data the app sends (log kind "ad").
		r.add("/task/adn/jiekuadvapi", q -> {
			UserApi.log(s, "ad", 0, q);
			return Reply.ok(ad(q, s.config.jiekuAd));
		});
	}

	/** The ad as WelcomeNewActivity reads it, or "" for none. */
	static Object ad(Request q, Config.Ad a) {
		if (a == null || (a.imageurl.isEmpty() && a.advurl.isEmpty())) {
			return "";
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("imageurl", q.abs(a.imageurl));
		m.put("advurl", a.advurl);
		m.put("advtype", a.advtype);
		m.put("advos", a.advos);
		if (!a.adclickmonitorurl.isEmpty()) {
			m.put("adclickmonitorurl", q.abs(a.adclickmonitorurl));
		}
		if (!a.adimpresslogurl.isEmpty()) {
			m.put("adimpresslogurl", q.abs(a.adimpresslogurl));
		}
		return m;
	}
}
