// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The hall's task list and tags: /task/info/listall, /task/Tags/getshowlist, /task/Tags/getalllist. */
public class TaskApi implements Api {
	public static final int PAGE_SIZE = 10;

	@Override
	public void register(Router r, Store s) {
		// FragmentHome / GuestFragmentHome: uid, scode (optional: a guest or a stale session sees
		// the public list), tag, keyword, page (1-based). Running tasks, newest first, 10 a page.
		r.add("/task/info/listall", q -> {
			UserRec viewer = q.userOrNull();
			String tag = q.param("tag").trim();
			String keyword = q.param("keyword").trim().toLowerCase(Locale.ROOT);
			List<TaskRec> found = new ArrayList<TaskRec>();
			for (TaskRec t : s.tasks) {
				if (!t.running(s)) {
					continue;
				}
				if (!tag.isEmpty() && !t.tags.contains(tag)) {
					continue;
				}
				if (!keyword.isEmpty() && !(t.name + "\n" + t.info + "\n" + t.desc).toLowerCase(Locale.ROOT).contains(keyword)) {
					continue;
				}
				found.add(t);
			}
			found.sort(NEWEST_FIRST);
			return Reply.ok(listItems(s, q, Api.page(found, q.page(), PAGE_SIZE), viewer));
		});

		// Tags on the home bar, [{tagid, tagname}].
		r.add("/task/Tags/getshowlist", q -> Reply.ok(tags(s, true)));
		// Every tag (the publish screens' tag picker), [{tagid, tagname}].
		r.add("/task/Tags/getalllist", q -> Reply.ok(tags(s, false)));
	}

	/** Newest release first; the higher id first at the same time. */
	public static final Comparator<TaskRec> NEWEST_FIRST = (a, b) -> a.releaseTime != b.releaseTime
			? Long.compare(b.releaseTime, a.releaseTime)
			: Integer.compare(b.id, a.id);

	static List<Map<String, Object>> tags(Store s, boolean shownOnly) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < s.config.tags.size(); i++) {
			Config.Tag t = s.config.tags.get(i);
			if (shownOnly && !t.show) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("tagid", String.valueOf(i + 1));
			m.put("tagname", t.tagname);
			out.add(m);
		}
		return out;
	}

	/** listItem rows of these tasks, seen by viewer. */
	static List<Map<String, Object>> listItems(Store s, Request q, List<TaskRec> tasks, UserRec viewer) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (TaskRec t : tasks) {
			items.add(listItem(s, q, t, viewer));
		}
		return items;
	}

	/**
	 * One task as a TaskListModel row (the names TaskListAdapter/TaskListAdapter2 read), seen by
	 * viewer (null = guest): canJoin, taskUserStatus and isscreenshot are the viewer's.
	 * taskReleaseTime is "" once the task no longer runs (the adapters then show it as ended).
	 */
	public static Map<String, Object> listItem(Store s, Request q, TaskRec t, UserRec viewer) {
		UserRec pub = s.users.get(t.uid);
		OrderRec mine = t.orderOf(s, viewer);
		int taken = t.taken(s);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("taskId", String.valueOf(t.id));
		m.put("taskName", t.name);
		m.put("taskType", t.type);
		m.put("shareChannel", t.shareChannel);
		m.put("taskAward", Store.money(t.price));
		m.put("taskTotalprice", Store.money(t.total()));
		m.put("taskProgress", String.valueOf(t.count <= 0 ? 100 : Math.min(100, taken * 100 / t.count)));
		m.put("joinUser", String.valueOf(taken));
		m.put("taskReleaseTime", t.running(s) ? s.time(t.releaseTime) : "");
		m.put("taskLimitTime", t.endTime);
		m.put("taskStatus", t.status);
		m.put("taskDetail", t.info);
		m.put("taskDetailInfo", t.desc);
		m.put("taskInfo", t.info);
		m.put("taskMediaLink", t.media);
		m.put("taskShareLink", t.shareLink);
		m.put("taskShareText", t.shareText.isEmpty() ? t.name : t.shareText);
		m.put("taskMediaPic", q.abs(t.pictures));
		m.put("taskSharePic", q.abs(t.examples));
		m.put("taskElement", new ArrayList<String>(t.tags));
		m.put("taskLimitMedia", "");
		m.put("taskHot", t.hot);
		List<String> joiners = new ArrayList<String>();
		for (OrderRec o : s.orders.where(o -> o.tid == t.id && !OrderRec.REFUSED.equals(o.status))) {
			UserRec j = s.users.get(o.uid);
			if (j != null) {
				joiners.add(q.abs(j.face));
			}
		}
		m.put("taskJUserInfo", joiners);
		m.put("taskUid", String.valueOf(t.uid));
		m.put("userName", pub == null ? "" : pub.uname);
		m.put("userHead", pub == null ? "" : q.abs(pub.face));
		m.put("canJoin", String.valueOf(t.canJoin(s, viewer)));
		m.put("taskUserStatus", mine == null ? "" : mine.status);
		m.put("isscreenshot", mine != null && !mine.screenshot.isEmpty());
		List<Map<String, String>> adv = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : t.adv) {
			Map<String, String> copy = new LinkedHashMap<String, String>(a);
			if (copy.containsKey("imgurl")) {
				copy.put("imgurl", q.abs(copy.get("imgurl")));
			}
			adv.add(copy);
		}
		m.put("taskVedioAdv", adv);
		return m;
	}
}
