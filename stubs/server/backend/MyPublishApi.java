// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The publisher's own posts (MyPublishListActivity): /task/info/listpub, /document/info/listpub,
 * /task/info/deletetask, /document/info/deletedoc. Scene rows are DocumentApi.docView's.
 */
public class MyPublishApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// uid, scode, tasktype (the tab: 0 all, 1 running, 2 waiting for review, 3 ended), page ->
		// the user's own tasks as TaskListModel rows, newest first, 10 a page.
		r.add("/task/info/listpub", q -> {
			UserRec u = q.user();
			String tab = q.param("tasktype", "0").trim();
			List<TaskRec> found = new ArrayList<TaskRec>();
			for (TaskRec t : s.tasks) {
				if (t.uid != u.id || t.deleted) {
					continue;
				}
				boolean show;
				switch (tab) {
				case "1":
					show = t.running(s);
					break;
				case "2":
					show = TaskRec.PENDING.equals(t.status);
					break;
				case "3":
					show = ended(s, t);
					break;
				default:
					show = true;
					break;
				}
				if (show) {
					found.add(t);
				}
			}
			found.sort(TaskApi.NEWEST_FIRST);
			return Api.list(TaskApi.listItems(s, q, Api.page(found, q.page(), TaskApi.PAGE_SIZE), u));
		});

		// uid, scode, page (tasktype 4 is sent too) -> the user's own scenes, newest first.
		r.add("/document/info/listpub", q -> {
			UserRec u = q.user();
			List<DocumentRec> found = s.documents.where(d -> d.uid == u.id && !d.deleted);
			found.sort(DocumentApi.NEWEST_FIRST);
			return Api.list(DocumentApi.docItems(s, q, Api.page(found, q.page(), TaskApi.PAGE_SIZE), u));
		});

		// uid, scode, taskid: the publisher removes a task that no longer runs from the lists.
		r.add("/task/info/deletetask", q -> {
			UserRec u = q.user();
			TaskRec t = s.tasks.get(q.param("taskid"));
			if (t == null || t.deleted || t.uid != u.id) {
				throw ApiError.failed("任务不存在");
			}
			if (!ended(s, t)) {
				throw ApiError.failed("任务未结束，不能删除");
			}
			t.deleted = true;
			return Reply.ok("", "删除成功");
		});

		// uid, scode, docid: the author removes a scene.
		r.add("/document/info/deletedoc", q -> {
			UserRec u = q.user();
			DocumentRec d = s.documents.get(q.param("docid"));
			if (d == null || d.deleted || d.uid != u.id) {
				throw ApiError.failed("动态不存在");
			}
			d.deleted = true;
			d.updateTime = s.now();
			return Reply.ok("", "删除成功");
		});
	}

	/** Ended: closed ("100"), refused ("-1"), or running but past its end date. */
	static boolean ended(Store s, TaskRec t) {
		if (TaskRec.ENDED.equals(t.status) || TaskRec.REFUSED.equals(t.status)) {
			return true;
		}
		LocalDate end = Store.day(t.endTime);
		return TaskRec.RUNNING.equals(t.status) && end != null && end.isBefore(LocalDate.now(s.clock));
	}

}
