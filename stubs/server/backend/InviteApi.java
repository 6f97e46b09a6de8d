// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Invitations and ranking (UserRegShareActivity, UserChildrenActivity, UserChildrenIncomeActivity,
 * UserInviteHelpActivity, FillRankActivity): /user/Rank/getmyrankinfo, /user/info/getshare,
 * /user/Rank/getMychildMoneyList, /user/info/getUserChildren, /user/Rank/getrankhelp,
 * /user/Rank/index.
 *
 * A user's children are the users registered with them as parent (the invite code is the uid).
 * The level follows the number of children (seed "inviteRanks": rankinfo, num = children needed,
 * shouyi = the share of a child's claimed award paid as commission, jiangli); the income from
 * children is the commission awards (AwardRec with childUid, made by AwardApi). The ranking sums
 * each user's wealth income in the period, recharges and refunds left out.
 */
public class InviteApi implements Api {
	public static final int PAGE_SIZE = 10;
	/** Wealth kinds that are money put in or given back, not earnings. */
	static final List<String> NOT_EARNINGS = List.of("recharge", "refund");
	static final int RANK_SIZE = 50;

	@Override
	public void register(Router r, Store s) {
		// uid, scode: level, progress to the next level, today's and total commission, children.
		r.add("/user/Rank/getmyrankinfo", q -> {
			UserRec u = q.user();
			JsonArray ranks = ranks(s);
			int children = children(s, u).size();
			int level = level(s, u);
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("rank", String.valueOf(level));
			if (level < ranks.size()) {
				int from = level == 0 ? 0 : num(ranks, level - 1);
				int to = num(ranks, level);
				items.put("jindunum", String.valueOf(to - children));
				items.put("jindu", to <= from ? 100 : (children - from) * 100 / (to - from));
			} else {
				items.put("jindunum", "0");
				items.put("jindu", 100);
			}
			String today = s.today();
			BigDecimal todayMoney = BigDecimal.ZERO;
			BigDecimal sum = BigDecimal.ZERO;
			for (AwardRec a : commissions(s, u)) {
				sum = sum.add(a.award);
				if (s.date(a.addTime).equals(today)) {
					todayMoney = todayMoney.add(a.award);
				}
			}
			items.put("todaymoney", Store.money(todayMoney));
			items.put("summoney", Store.money(sum));
			items.put("childnum", String.valueOf(children));
			return Reply.ok(items);
		});

		// uid, scode, channel: the invitation text with the user's invite code.
		r.add("/user/info/getshare", q -> {
			UserRec u = q.user();
			JsonObject share = s.seed.has("inviteShare") && s.seed.get("inviteShare").isJsonObject()
					? s.seed.getAsJsonObject("inviteShare") : new JsonObject();
			String download = q.abs(s.config.version.url);
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("share_link", download + (download.contains("?") ? "&" : "?") + "parent=" + u.uid());
			items.put("share_pic", q.abs(text(share, "pic")));
			items.put("share_text", text(share, "text"));
			items.put("share_memo", text(share, "memo").replace("{code}", u.uid()));
			items.put("download_link", download);
			return Reply.ok(items);
		});

		// uid, scode, page, sort ("0" registration order, "1" newest first): ChildInfoModel rows.
		r.add("/user/info/getUserChildren", q -> {
			UserRec u = q.user();
			List<UserRec> children = children(s, u);
			if (q.param("sort").equals("1")) {
				children.sort((a, b) -> a.regTime != b.regTime ? Long.compare(b.regTime, a.regTime) : Integer.compare(b.id, a.id));
			}
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (UserRec c : Api.page(children, q.page(), PAGE_SIZE)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("uid", c.uid());
				m.put("uname", c.uname);
				m.put("face", q.abs(c.face));
				m.put("sex", c.sex);
				m.put("r_addtime", s.time(c.regTime));
				items.add(m);
			}
			return Api.list(items);
		});

		// uid, scode, page, day ("0" today, else all time), sort ("1" most income first, "2"
		// latest income first, "0" newest child first): the children who brought commission in
		// that time, ChildrenIncomeModel rows (point = the commission, time = the latest one).
		r.add("/user/Rank/getMychildMoneyList", q -> {
			UserRec u = q.user();
			boolean todayOnly = q.param("day").equals("0");
			String today = s.today();
			Map<Integer, BigDecimal> points = new LinkedHashMap<Integer, BigDecimal>();
			Map<Integer, Long> latest = new LinkedHashMap<Integer, Long>();
			for (AwardRec a : commissions(s, u)) {
				if (todayOnly && !s.date(a.addTime).equals(today)) {
					continue;
				}
				points.merge(a.childUid, a.award, BigDecimal::add);
				latest.merge(a.childUid, a.addTime, Math::max);
			}
			List<UserRec> found = new ArrayList<UserRec>();
			for (UserRec c : children(s, u)) {
				if (points.containsKey(c.id)) {
					found.add(c);
				}
			}
			String sort = q.param("sort");
			Comparator<UserRec> order;
			if (sort.equals("1")) {
				order = (a, b) -> points.get(b.id).compareTo(points.get(a.id));
			} else if (sort.equals("2")) {
				order = (a, b) -> Long.compare(latest.get(b.id), latest.get(a.id));
			} else {
				order = (a, b) -> a.regTime != b.regTime ? Long.compare(b.regTime, a.regTime) : Integer.compare(b.id, a.id);
			}
			found.sort(order);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (UserRec c : Api.page(found, q.page(), PAGE_SIZE)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("uid", c.uid());
				m.put("uname", c.uname);
				m.put("face", q.abs(c.face));
				m.put("sex", c.sex);
				m.put("point", Store.money(points.get(c.id)));
				m.put("time", s.time(latest.get(c.id)));
				items.add(m);
			}
			return Api.list(items);
		});

		// The level table: InviteHelpModel rows {rankinfo, num, shouyi, jiangli}.
		r.add("/user/Rank/getrankhelp", q -> {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (JsonElement e : ranks(s)) {
				JsonObject o = e.getAsJsonObject();
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("rankinfo", text(o, "rankinfo"));
				m.put("num", o.get("num").getAsInt());
				m.put("shouyi", text(o, "shouyi"));
				m.put("jiangli", o.get("jiangli").getAsInt());
				items.add(m);
			}
			return Reply.ok(items);
		});

		// uid, scode, mark (total / day / week / month): the users who earned most in that time,
		// FillRankModel rows {face, points, uname}, the top 50.
		r.add("/user/Rank/index", q -> {
			q.user();
			String mark = q.param("mark", "total");
			LocalDate today = LocalDate.now(s.clock);
			LocalDate since;
			switch (mark) {
			case "day":
				since = today;
				break;
			case "week":
				since = today.with(DayOfWeek.MONDAY);
				break;
			case "month":
				since = today.withDayOfMonth(1);
				break;
			default:
				since = null;
				break;
			}
			Map<Integer, BigDecimal> earned = new LinkedHashMap<Integer, BigDecimal>();
			for (WealthRec w : s.wealth) {
				if (w.income.signum() <= 0 || NOT_EARNINGS.contains(w.kind)) {
					continue;
				}
				if (since != null && LocalDate.ofInstant(Instant.ofEpochMilli(w.time), s.clock.getZone()).isBefore(since)) {
					continue;
				}
				earned.merge(w.uid, w.income, BigDecimal::add);
			}
			List<Integer> uids = new ArrayList<Integer>(earned.keySet());
			uids.sort((a, b) -> {
				int c = earned.get(b).compareTo(earned.get(a));
				return c != 0 ? c : Integer.compare(a, b);
			});
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Integer id : uids) {
				UserRec o = s.users.get(id);
				if (o == null) {
					continue;
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("face", q.abs(o.face));
				m.put("points", Store.money(earned.get(id)));
				m.put("uname", o.uname);
				items.add(m);
				if (items.size() == RANK_SIZE) {
					break;
				}
			}
			return Reply.ok(items);
		});
	}

	/** u's children (users registered with u as parent), in registration order. */
	static List<UserRec> children(Store s, UserRec u) {
		return s.users.where(c -> c.parent == u.id && c.id != u.id);
	}

	/** The commission awards u got from children. */
	static List<AwardRec> commissions(Store s, UserRec u) {
		return s.awards.where(a -> a.uid == u.id && a.childUid != 0);
	}

	/** u's level, 1-based: the last row of the table whose num u's children reach (1 at least). */
	static int level(Store s, UserRec u) {
		JsonArray ranks = ranks(s);
		int children = children(s, u).size();
		int level = 0;
		for (int i = 0; i < ranks.size(); i++) {
			if (children >= num(ranks, i)) {
				level = i + 1;
			}
		}
		return Math.max(1, Math.min(level, Math.max(1, ranks.size())));
	}

	/** The share of a child's award paid to u ("10%" -> 0.10; 0 without a table). */
	static BigDecimal share(Store s, UserRec u) {
		JsonArray ranks = ranks(s);
		if (ranks.size() == 0) {
			return BigDecimal.ZERO;
		}
		String pct = text(ranks.get(level(s, u) - 1).getAsJsonObject(), "shouyi").replace("%", "").trim();
		try {
			return new BigDecimal(pct).movePointLeft(2);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	static JsonArray ranks(Store s) {
		JsonElement e = s.seed.get("inviteRanks");
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static int num(JsonArray ranks, int i) {
		return ranks.get(i).getAsJsonObject().get("num").getAsInt();
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
