// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Task awards (MyTaskAwardActivity, MyTaskActivity's award tab, TaskAwardAdapter):
 * /user/info/getusertaskaward, /user/info/drawsuseraward, /user/info/getuserawardcount.
 *
 * An award (AwardRec) is paid once: claiming it credits the balance (wealth kind "award") and
 * marks it taken; a second claim is refused. Claiming an award for one's own work also gives
 * the inviter (UserRec.parent) a commission award of their level's share (see InviteApi),
 * which they claim the same way.
 */
public class AwardApi implements Api {
	public static final int PAGE_SIZE = 10;

	@Override
	public void register(Router r, Store s) {
		// uid, scode, status (-1 all, 0 not taken, 1 taken), page: UserTaskAwardModel rows,
		// newest first, 10 a page.
		r.add("/user/info/getusertaskaward", q -> {
			UserRec u = q.user();
			int status = q.intParam("status", -1);
			List<AwardRec> mine = s.awards.where(a -> a.uid == u.id && (status < 0 || a.status == status));
			mine.sort((a, b) -> a.addTime != b.addTime ? Long.compare(b.addTime, a.addTime) : Integer.compare(b.id, a.id));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (AwardRec a : Api.page(mine, q.page(), PAGE_SIZE)) {
				items.add(row(s, q, a));
			}
			return Api.list(items);
		});

		// uid, scode, id: takes the award. items = the text the app toasts, also on a refusal
		// (TaskAwardAdapter shows items whatever the code).
		r.add("/user/info/drawsuseraward", q -> {
			UserRec u = q.user();
			AwardRec a = s.awards.get(q.param("id"));
			if (a == null || a.uid != u.id) {
				return Reply.fail(ApiError.FAILED, "收益不存在", "收益不存在");
			}
			if (a.status == AwardRec.TAKEN) {
				return Reply.fail(ApiError.FAILED, "该收益已领取", "该收益已领取");
			}
			a.status = AwardRec.TAKEN;
			String from = a.childUid != 0 ? "徒弟提成" : (a.taskName.isEmpty() ? "任务收益" : a.taskName);
			s.credit(u, a.award, "award", from, u.uname);
			if (a.childUid == 0) {
				commission(s, u, a);
			}
			String text = "领取成功，获得" + Store.money(a.award) + "曝光币";
			return Reply.ok(text, text);
		});

		// uid, scode: the number of awards not taken yet.
		r.add("/user/info/getuserawardcount", q -> {
			UserRec u = q.user();
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("awardcount", MessageApi.openAwards(s, u));
			return Reply.ok(items);
		});
	}

	/** The inviter's share of a claimed award, as an award of their own (none below 0.01). */
	static AwardRec commission(Store s, UserRec child, AwardRec claimed) {
		UserRec parent = child.parent == 0 ? null : s.users.get(child.parent);
		if (parent == null) {
			return null;
		}
		BigDecimal amount = claimed.award.multiply(InviteApi.share(s, parent)).setScale(2, RoundingMode.DOWN);
		if (amount.signum() <= 0) {
			return null;
		}
		AwardRec c = new AwardRec();
		c.uid = parent.id;
		c.tid = claimed.tid;
		c.orderId = claimed.orderId;
		c.childUid = child.id;
		c.taskName = claimed.taskName;
		c.award = amount;
		c.memo = "徒弟" + child.uname + "完成任务的提成";
		c.addTime = s.now();
		return s.awards.add(c);
	}

	/** A UserTaskAwardModel row; face = the invited user's (commission) or the publisher's. */
	static Map<String, Object> row(Store s, Request q, AwardRec a) {
		UserRec faceOf = null;
		if (a.childUid != 0) {
			faceOf = s.users.get(a.childUid);
		} else {
			TaskRec t = s.tasks.get(a.tid);
			faceOf = t == null ? null : s.users.get(t.uid);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", String.valueOf(a.id));
		m.put("tid", String.valueOf(a.tid));
		m.put("taskname", a.taskName);
		m.put("award", Store.money(a.award));
		m.put("memo", a.memo);
		m.put("childuid", String.valueOf(a.childUid));
		m.put("face", faceOf == null ? "" : q.abs(faceOf.face));
		m.put("addtime", s.time(a.addTime));
		m.put("status", String.valueOf(a.status));
		m.put("statustr", a.status == AwardRec.TAKEN ? "已领取" : "未领取");
		return m;
	}
}
