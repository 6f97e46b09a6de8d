// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reviewing participants and appeals: /task/info/gettaskuncheckimage, /task/action/verifytaskorder,
 * /task/info/getrefusetext (MyTaskCheckActivity, UserRefuseAuditingActivity) and
 * /task/action/add_userappeal (UserAppealActivity). Appeals are rows of {@code s.table("appeals")}.
 */
public class ReviewApi implements Api {

	/** Screenshots a page of the review grid. */
	public static final int PAGE_SIZE = 10;

	@Override
	public void register(Router r, Store s) {
		// uid, scode, taskid, page -> the orders of the publisher's task that wait for review with a
		// screenshot, oldest first, as TaskCheckImageModel rows; top-level "count" = all of them.
		r.add("/task/info/gettaskuncheckimage", q -> {
			UserRec u = q.user();
			TaskRec t = ownTask(s, u, q.param("taskid"));
			List<OrderRec> waiting = s.orders.where(o -> o.tid == t.id && OrderRec.PENDING.equals(o.status)
					&& !o.screenshot.isEmpty());
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (OrderRec o : Api.page(waiting, q.page(), PAGE_SIZE)) {
				UserRec p = s.users.get(o.uid);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("o_id", String.valueOf(o.id));
				m.put("o_uid", String.valueOf(o.uid));
				m.put("o_uname", p == null ? "" : p.uname);
				m.put("t_id", String.valueOf(t.id));
				m.put("o_task_script", q.abs(o.screenshot));
				m.put("o_task_time", s.time(o.submitTime != 0 ? o.submitTime : o.joinTime));
				items.add(m);
			}
			return Reply.ok(items).with("count", String.valueOf(waiting.size()));
		});

		// uid, scode, tid, status ("2" pass / "0" refuse), oidstr ("0|0,<o_id>|<o_uid>,..."), reason
		// (refuse). Each named order of the task still waiting for review is decided: a pass gives
		// the participant an open award of the task's price, a refusal keeps the reason (and frees
		// the slot); either way the participant gets a task message. items = the text the app toasts.
		r.add("/task/action/verifytaskorder", q -> {
			UserRec u = q.user();
			TaskRec t = ownTask(s, u, q.param("tid"));
			String status = q.param("status").trim();
			boolean pass = OrderRec.PASSED.equals(status);
			if (!pass && !OrderRec.REFUSED.equals(status)) {
				throw ApiError.failed("参数错误");
			}
			String reason = q.param("reason").trim();
			if (!pass && reason.isEmpty()) {
				throw ApiError.failed("请选择驳回原因");
			}
			List<OrderRec> decided = new ArrayList<OrderRec>();
			for (String pair : q.param("oidstr").split(",")) {
				String[] ids = pair.trim().split("\\|");
				OrderRec o = s.orders.get(ids[0]);
				if (o == null || o.tid != t.id || !OrderRec.PENDING.equals(o.status)
						|| (ids.length > 1 && !ids[1].trim().equals(String.valueOf(o.uid))) || decided.contains(o)) {
					continue;
				}
				decided.add(o);
			}
			if (decided.isEmpty()) {
				throw ApiError.failed("没有待审核的截图");
			}
			for (OrderRec o : decided) {
				o.status = status;
				MessageRec m;
				if (pass) {
					AwardRec a = new AwardRec();
					a.uid = o.uid;
					a.tid = t.id;
					a.orderId = o.id;
					a.taskName = t.name;
					a.award = t.price;
					a.memo = "任务审核通过";
					a.addTime = s.now();
					s.awards.add(a);
					m = s.message(o.uid, MessageRec.TASK, "1", "任务审核通过",
							"您参与的任务「" + t.name + "」已审核通过，" + Store.money(t.price) + "曝光币任务收益待领取");
				} else {
					o.reason = reason;
					m = s.message(o.uid, MessageRec.TASK, "1", "任务审核未通过",
							"您参与的任务「" + t.name + "」未通过审核，原因：" + reason);
				}
				m.fromUid = u.id;
				m.fromName = u.uname;
				m.taskId = String.valueOf(t.id);
				m.taskType = t.type;
				m.shareChannel = t.shareChannel;
			}
			return Reply.ok((pass ? "已通过" : "已驳回") + decided.size() + "个用户的任务", "成功");
		});

		// uid, scode -> the operator's refuse reasons [{id, reason}] (RefuseReasonModel).
		r.add("/task/info/getrefusetext", q -> {
			q.user();
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < s.config.refuseReasons.size(); i++) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", String.valueOf(i + 1));
				m.put("reason", s.config.refuseReasons.get(i).reason);
				items.add(m);
			}
			return Reply.ok(items);
		});

		// uid, scode, taskid, appeal (text), picture (uploaded screenshot URL): a participant whose
		// order of the task was refused appeals once; the publisher gets a task message.
		r.add("/task/action/add_userappeal", q -> {
			UserRec u = q.user();
			TaskRec t = s.tasks.get(q.param("taskid"));
			if (t == null) {
				throw ApiError.failed("任务不存在");
			}
			String appeal = q.param("appeal").trim();
			String picture = q.param("picture").trim();
			if (appeal.isEmpty()) {
				throw ApiError.failed("请填写申诉理由");
			}
			if (picture.isEmpty()) {
				throw ApiError.failed("请上传任务截图");
			}
			OrderRec o = t.orderOf(s, u);
			if (o == null || !OrderRec.REFUSED.equals(o.status)) {
				throw ApiError.failed("只有未通过审核的任务可以申诉");
			}
			Table<AppealRec> appeals = s.table("appeals");
			if (appeals.first(a -> a.orderId == o.id) != null) {
				throw ApiError.failed("您已提交过申诉，请等待处理");
			}
			AppealRec a = new AppealRec();
			a.uid = u.id;
			a.tid = t.id;
			a.orderId = o.id;
			a.appeal = appeal;
			a.picture = picture;
			a.time = s.now();
			appeals.add(a);
			MessageRec m = s.message(t.uid, MessageRec.TASK, "1", "任务申诉",
					u.uname + "对任务「" + t.name + "」的审核结果提出申诉：" + appeal);
			m.fromUid = u.id;
			m.fromName = u.uname;
			m.taskId = String.valueOf(t.id);
			m.taskType = t.type;
			m.shareChannel = t.shareChannel;
			return Reply.ok("", "提交申诉成功");
		});
	}

	/** The task with this id if u published it; else ApiError. */
	static TaskRec ownTask(Store s, UserRec u, String tid) {
		TaskRec t = s.tasks.get(tid);
		if (t == null || t.deleted) {
			throw ApiError.failed("任务不存在");
		}
		if (t.uid != u.id) {
			throw ApiError.failed("只有任务发布者可以审核");
		}
		return t;
	}
}
