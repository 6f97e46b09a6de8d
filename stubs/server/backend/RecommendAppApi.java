// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recommended apps (RecommendAppActivity): the operator's list (Config.apps) with the user's
 * download / reward marks, marking a download, and the reward once the app is installed: an
 * award (AwardRec) the user then takes in MyTaskActivity's award tab ("事件->领取奖励").
 */
public class RecommendAppApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// uid, scode, page -> [RecommendAppModel] (aid, downloadprice, isdown, isinstall numbers).
		r.add("/task/info/getrecommendapp", q -> {
			UserRec u = q.user();
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Config.App a : Api.page(s.config.apps, q.page(), TaskApi.PAGE_SIZE)) {
				AppUseRec use = use(s, u, a.aid);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("aid", TaskDetailApi.parse(a.aid));
				m.put("title", a.title);
				m.put("packagename", a.packagename);
				m.put("logo", q.abs(a.logo));
				m.put("synopsis", a.synopsis);
				m.put("downloadprice", TaskDetailApi.parse(a.downloadprice));
				m.put("link1", a.link1);
				m.put("link2", a.link2);
				m.put("source", a.source);
				m.put("num", a.num);
				m.put("isdown", use != null && use.down ? 1 : 0);
				m.put("isinstall", use != null && use.install ? 1 : 0);
				items.add(m);
			}
			return Reply.ok(items);
		});

		// uid, scode, aid: the user downloads the app.
		r.add("/task/info/updaterecommendappdown", q -> {
			UserRec u = q.user();
			Config.App a = app(s, q.param("aid"));
			AppUseRec use = use(s, u, a.aid);
			if (use == null) {
				use = new AppUseRec();
				use.uid = u.id;
				use.aid = a.aid;
				uses(s).add(use);
			}
			if (!use.down) {
				use.down = true;
				a.num = String.valueOf(TaskDetailApi.parse(a.num) + 1);
			}
			return Reply.ok("", "成功");
		});

		// uid, scode, aid: the app is installed; its reward becomes an open award, once.
		r.add("/task/info/updaterecommandappinstall", q -> {
			UserRec u = q.user();
			Config.App a = app(s, q.param("aid"));
			AppUseRec use = use(s, u, a.aid);
			if (use == null || !use.down) {
				throw ApiError.failed("您还未下载，不能领取奖励");
			}
			if (use.install) {
				throw ApiError.failed("已领取过该奖励");
			}
			use.install = true;
			AwardRec award = new AwardRec();
			award.uid = u.id;
			award.taskName = a.title;
			award.award = new BigDecimal(TaskDetailApi.parse(a.downloadprice));
			award.memo = "下载安装「" + a.title + "」";
			award.addTime = s.now();
			s.awards.add(award);
			return Reply.ok("", "成功");
		});
	}

	static Table<AppUseRec> uses(Store s) {
		return s.table("appUses");
	}

	static AppUseRec use(Store s, UserRec u, String aid) {
		return uses(s).last(x -> x.uid == u.id && x.aid.equals(aid));
	}

	static Config.App app(Store s, String aid) {
		for (Config.App a : s.config.apps) {
			if (a.aid.equals(aid.trim())) {
				return a;
			}
		}
		throw ApiError.failed("没有该应用");
	}
}
