// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gifts and their exchange: /gift/Info/list (every gift), /gift/Info/listwx (the withdraw screen:
 * cash and WeChat red packets), /gift/Action/exchange, /gift/Info/exchangestatenew,
 * /gift/Info/getuserordernum, /gift/Info/exchangeList.
 *
 * An exchange debits amount × worth coins (wealth kind "exchange") and leaves an ExchangeRec with
 * status "0" (being processed; the operator then sets "1" done or "-1" refused).
 */
public class GiftApi implements Api {

	@Override
	public void register(Router r, Store s) {
		// ExchangeGiftActivity: uid, scode -> GiftListModel rows of the gifts in stock.
		r.add("/gift/Info/list", q -> {
			q.user();
			return Reply.ok(gifts(s, q, false));
		});

		// ApplyCashActivity ("提现"): the gifts paid out as money, cash and WeChat red packets.
		r.add("/gift/Info/listwx", q -> {
			q.user();
			return Reply.ok(gifts(s, q, true));
		});

		// uid, scode, giftid, amount, addr (the Alipay account for cash, the address or QQ for
		// goods), tele, people.
		r.add("/gift/Action/exchange", q -> {
			UserRec u = q.user();
			GiftRec g = s.gifts.get(q.param("giftid"));
			if (g == null) {
				throw ApiError.failed("礼品不存在");
			}
			int amount = q.intParam("amount", 0);
			if (amount < 1) {
				throw ApiError.failed("请选择兑换数量");
			}
			String addr = q.param("addr").trim();
			String tele = q.param("tele").trim();
			String people = q.param("people").trim();
			if ("cash".equals(g.kind) && addr.isEmpty()) {
				throw ApiError.failed("请填写提现账号");
			}
			if ("wechat".equals(g.kind) && u.bindOpenid.isEmpty()) {
				throw ApiError.failed("您还没绑定个人微信号，请先绑定");
			}
			if ("material".equals(g.kind)) {
				if (addr.isEmpty()) {
					throw ApiError.failed("收货地址不能为空");
				}
				if (people.isEmpty()) {
					throw ApiError.failed("收货人信息不能为空");
				}
				if (tele.isEmpty()) {
					throw ApiError.failed("联系电话不能为空");
				}
			}
			if (g.stock >= 0 && g.stock < amount) {
				throw ApiError.failed("库存不足");
			}
			BigDecimal cost = g.worth.multiply(new BigDecimal(amount));
			if (u.balance.compareTo(cost) < 0) {
				throw ApiError.failed("曝光币不足,不可兑换");
			}
			s.debit(u, cost, "exchange", u.uname, "兑换" + g.name + (amount > 1 ? "×" + amount : ""));
			if (g.stock >= 0) {
				g.stock -= amount;
			}
			ExchangeRec e = new ExchangeRec();
			e.uid = u.id;
			e.giftId = g.id;
			e.amount = amount;
			e.cost = cost;
			e.addr = addr;
			e.tele = tele;
			e.people = people;
			e.account = "cash".equals(g.kind) ? addr : "wechat".equals(g.kind) ? u.bindOpenid : "";
			e.time = s.now();
			s.exchanges.add(e);
			return Reply.ok("", "提交成功,等待系统审核");
		});

		// uid, scode, giftid -> items.status of the user's last exchange of that gift: "-1"
		// none (or refused: may apply again), "0" being processed, "1" done.
		r.add("/gift/Info/exchangestatenew", q -> {
			UserRec u = q.user();
			ExchangeRec last = s.exchanges.last(e -> e.uid == u.id && String.valueOf(e.giftId).equals(q.param("giftid").trim()));
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("status", last == null || "-1".equals(last.status) ? "-1" : last.status);
			return Reply.ok(items);
		});

		// uid, scode -> items = how many exchanges (not refused) the user made today.
		r.add("/gift/Info/getuserordernum", q -> {
			UserRec u = q.user();
			String today = s.today();
			return Reply.ok(s.exchanges.count(e -> e.uid == u.id && !"-1".equals(e.status)
					&& today.equals(s.date(e.time))));
		});

		// ExchangeRecordActivity: uid, scode -> the user's exchanges, newest first
		// (ExchangeListModel: giftid, giftname, giftImage, coin, ctime, status_ch).
		r.add("/gift/Info/exchangeList", q -> {
			UserRec u = q.user();
			List<ExchangeRec> mine = s.exchanges.where(e -> e.uid == u.id);
			mine.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (ExchangeRec e : mine) {
				GiftRec g = s.gifts.get(e.giftId);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("giftid", String.valueOf(e.giftId));
				m.put("giftname", g == null ? "" : g.name + (e.amount > 1 ? " ×" + e.amount : ""));
				m.put("giftImage", g == null ? "" : q.abs(g.image));
				m.put("coin", Store.money(e.cost));
				m.put("ctime", s.time(e.time));
				m.put("status_ch", statusText(e.status));
				items.add(m);
			}
			return Reply.ok(items);
		});
	}

	static String statusText(String status) {
		switch (status) {
		case "1":
			return "已发放";
		case "-1":
			return "已拒绝";
		default:
			return "审核中";
		}
	}

	/** GiftListModel rows of the gifts in stock; payOut = only cash and WeChat red packets. */
	static List<Map<String, Object>> gifts(Store s, Request q, boolean payOut) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (GiftRec g : s.gifts) {
			if (g.stock == 0 || (payOut && !"cash".equals(g.kind) && !"wechat".equals(g.kind))) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("giftId", String.valueOf(g.id));
			m.put("giftName", g.name);
			m.put("giftType", g.type);
			m.put("giftWorth", Store.money(g.worth));
			m.put("giftCash", Store.money(g.cash));
			m.put("giftImage", q.abs(g.image));
			m.put("giftDesc", g.desc);
			m.put("giftProcess", g.process);
			m.put("giftAttention", g.attention);
			items.add(m);
		}
		return items;
	}
}
