// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Task lists of one user: the search (/task/info/search, SearchTaskActivity), the tasks the user
 * joined (/task/info/listjoin, MyTaskActivity, by status tab) and removing them from that list
 * (/task/info/delorderlistbytid, /task/info/delorderbytid). Rows are TaskApi.listItem rows.
 */
public class TaskSearchApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// uid, scode, keyword, page: published tasks (running first, then ended ones) whose name,
		// text or tags hold the keyword, 10 a page.
		r.add("/task/info/search", q -> {
			UserRec viewer = q.userOrNull();
			String keyword = q.param("keyword").trim().toLowerCase(Locale.ROOT);
			if (keyword.isEmpty()) {
				throw ApiError.failed("请输入搜索关键字");
			}
			List<TaskRec> found = new ArrayList<TaskRec>();
			for (TaskRec t : s.tasks) {
				boolean published = TaskRec.RUNNING.equals(t.status) || TaskRec.PAUSED.equals(t.status)
						|| TaskRec.ENDED.equals(t.status);
				String text = (t.name + "\n" + t.info + "\n" + t.desc + "\n" + String.join(" ", t.tags))
						.toLowerCase(Locale.ROOT);
				if (published && text.contains(keyword)) {
					found.add(t);
				}
			}
			found.sort((a, b) -> a.running(s) != b.running(s) ? (a.running(s) ? -1 : 1) : TaskApi.NEWEST_FIRST.compare(a, b));
			return Reply.ok(TaskApi.listItems(s, q, Api.page(found, q.page(), TaskApi.PAGE_SIZE), viewer));
		});

		// uid, scode, status (MyTaskActivity's tabs: 0 all, 1 in progress = not passed yet and the
		// task still runs, 3 done = passed, 4 ended = not passed and the task no longer runs),
		// tag (optional), page: the user's orders, newest first, as the tasks' rows.
		r.add("/task/info/listjoin", q -> {
			UserRec u = q.user();
			String status = q.param("status", "0");
			String tag = q.param("tag").trim();
			List<OrderRec> orders = s.orders.where(o -> o.uid == u.id && !o.removed);
			List<TaskRec> found = new ArrayList<TaskRec>();
			for (int i = orders.size() - 1; i >= 0; i--) {
				OrderRec o = orders.get(i);
				TaskRec t = s.tasks.get(o.tid);
				if (t == null || (!tag.isEmpty() && !t.tags.contains(tag))) {
					continue;
				}
				boolean passed = OrderRec.PASSED.equals(o.status);
				boolean keep = status.equals("1") ? !passed && t.running(s)
						: status.equals("3") ? passed
						: status.equals("4") ? !passed && !t.running(s)
						: true;
				if (keep) {
					found.add(t);
				}
			}
			return Api.list(TaskApi.listItems(s, q, Api.page(found, q.page(), TaskApi.PAGE_SIZE), u));
		});

		// uid, scode, tidlist "0,3,5" (the app starts it with 0): removes the user's orders of those
		// tasks from their list.
		r.add("/task/info/delorderlistbytid", q -> {
			UserRec u = q.user();
			Set<String> tids = new HashSet<String>();
			for (String tid : q.param("tidlist").split(",")) {
				tids.add(tid.trim());
			}
			return Reply.ok(String.valueOf(remove(s, u, tids)), "删除成功");
		});
		// uid, scode, taskid: the same for one task.
		r.add("/task/info/delorderbytid", q -> {
			UserRec u = q.user();
			Set<String> tids = new HashSet<String>();
			tids.add(q.param("taskid").trim());
			if (remove(s, u, tids) == 0) {
				throw ApiError.failed("没有该事件");
			}
			return Reply.ok("1", "删除成功");
		});
	}

	static int remove(Store s, UserRec u, Set<String> tids) {
		int n = 0;
		for (OrderRec o : s.orders.where(o -> o.uid == u.id && !o.removed && tids.contains(String.valueOf(o.tid)))) {
			o.removed = true;
			n++;
		}
		return n;
	}
}
