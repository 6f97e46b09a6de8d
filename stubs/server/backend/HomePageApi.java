// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's home page (MyHomePageActivity, UserTaskListActivity, UserDocumentListActivity):
 * /user/info/homeuser, /task/info/getmyhomelist, /task/info/getusertasklist,
 * /task/info/getuserdocumentlist. All take uid, scode (the viewer) and homeuid (the page's user).
 */
public class HomePageApi implements Api {

	/** Rows of each list the home page itself shows; the rest are behind "more". */
	public static final int PREVIEW = 3;

	@Override
	public void register(Router r, Store s) {
		// The public part of the profile (UserInfoModel keys): name, face, sex, age, counts, last login.
		r.add("/user/info/homeuser", q -> {
			q.user();
			UserRec h = homeUser(s, q);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("uid", h.uid());
			m.put("face", q.abs(h.face));
			m.put("uname", h.uname);
			m.put("sex", h.sex);
			m.put("age", h.age);
			m.put("followcount", String.valueOf(s.follows.count(f -> f.uid == h.id)));
			m.put("fanscount", String.valueOf(s.follows.count(f -> f.followUid == h.id)));
			m.put("logintime", s.time(h.loginTime));
			return Reply.ok(m);
		});

		// items {task: [TaskListModel], doc: [DocumentListModel]}: the newest few of each.
		r.add("/task/info/getmyhomelist", q -> {
			UserRec viewer = q.user();
			UserRec h = homeUser(s, q);
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("task", TaskApi.listItems(s, q, Api.page(tasks(s, h, viewer), 1, PREVIEW), viewer));
			items.put("doc", DocumentApi.docItems(s, q, Api.page(docs(s, h), 1, PREVIEW), viewer));
			return Reply.ok(items);
		});

		// page -> the home user's tasks, 10 a page.
		r.add("/task/info/getusertasklist", q -> {
			UserRec viewer = q.user();
			UserRec h = homeUser(s, q);
			return Api.list(TaskApi.listItems(s, q, Api.page(tasks(s, h, viewer), q.page(), TaskApi.PAGE_SIZE), viewer));
		});

		// page -> the home user's scenes, 10 a page.
		r.add("/task/info/getuserdocumentlist", q -> {
			UserRec viewer = q.user();
			UserRec h = homeUser(s, q);
			return Api.list(DocumentApi.docItems(s, q, Api.page(docs(s, h), q.page(), TaskApi.PAGE_SIZE), viewer));
		});
	}

	static UserRec homeUser(Store s, Request q) {
		UserRec h = s.users.get(q.param("homeuid"));
		if (h == null) {
			throw ApiError.failed("用户不存在");
		}
		return h;
	}

	/**
	 * The home user's tasks, newest first: those that went public (not waiting for review, not
	 * refused); the owner also sees those.
	 */
	static List<TaskRec> tasks(Store s, UserRec h, UserRec viewer) {
		boolean own = viewer != null && viewer.id == h.id;
		List<TaskRec> found = s.tasks.where(t -> t.uid == h.id && !t.deleted
				&& (own || !(TaskRec.PENDING.equals(t.status) || TaskRec.REFUSED.equals(t.status))));
		found.sort(TaskApi.NEWEST_FIRST);
		return found;
	}

	static List<DocumentRec> docs(Store s, UserRec h) {
		List<DocumentRec> found = s.documents.where(d -> d.uid == h.id && !d.deleted);
		found.sort(DocumentApi.NEWEST_FIRST);
		return found;
	}
}
