// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The wallet: the balance history (/task/info/income) and the top-ups of RechargeChannelActivity.
 *
 * Alipay (/Alipay/alipay_rsasign) and WeChat (/WxApp/getwxapppay) make an unpaid RechargeRec and
 * hand back the signed order fields the app passes to the pay SDK; the coins are credited only
 * when the pay provider reports the payment to the notify_url of the order (/Alipay/notify, what
 * Alipay's servers call; the WeChat stand-in never pays, so no WeChat notice ever comes).
 * 51斗地主 (/Cooperation/getcoopusermoney, /Cooperation/consume) turns the user's game 元宝
 * (UserRec.coopMoney) into coins at once, 10 coins a 元宝.
 */
public class WalletApi implements Api {
	public static final int PAGE_SIZE = 10;
	/** Coins one yuan buys (the recharge screen shows the amount / 100 as yuan). */
	public static final BigDecimal COINS_PER_YUAN = new BigDecimal(100);
	/** Coins one 51斗地主 元宝 buys. */
	public static final BigDecimal COINS_PER_INGOT = new BigDecimal(10);
	public static final String DDZ_COOPID = "10001";
	/** The key the stand-in signs its pay orders with. */
	static final String SIGN_KEY = "lexiang-backend-stand-in";

	@Override
	public void register(Router r, Store s) {
		// MyRichesActivity / WealthDetailActivity: uid, scode, page, type (-1 all, 0 expenses,
		// 1 income) -> WealthListModel rows, newest first, 10 a page. An income row has income +
		// from, an expense row expenses + to (WealthAdapter shows an expense when income is
		// absent). A page past the end of a non-empty list answers "没有更多数据".
		r.add("/task/info/income", q -> {
			UserRec u = q.user();
			int type = q.intParam("type", -1);
			List<WealthRec> rows = s.wealth.where(w -> w.uid == u.id
					&& (type == -1 || (type == 1 ? w.income.signum() > 0 : w.expenses.signum() > 0)));
			rows.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (WealthRec w : Api.page(rows, q.page(), PAGE_SIZE)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				if (w.income.signum() > 0) {
					m.put("income", Store.money(w.income));
					m.put("from", w.from);
				} else {
					m.put("expenses", Store.money(w.expenses));
					m.put("to", w.to);
				}
				m.put("time", s.time(w.time));
				items.add(m);
			}
			if (items.isEmpty() && q.page() > 1) {
				return Reply.fail(1, "没有更多数据");
			}
			return Reply.ok(items);
		});

		// uid, scode, money (yuan, e.g. "6.0") -> the Alipay order fields RechargeChannelActivity
		// joins into the order string for PayTask.payV2.
		r.add("/Alipay/alipay_rsasign", q -> {
			UserRec u = q.user();
			RechargeRec order = newOrder(s, u, "alipay", yuan(q));
			Map<String, Object> biz = new LinkedHashMap<String, Object>();
			biz.put("timeout_express", "30m");
			biz.put("product_code", "QUICK_MSECURITY_PAY");
			biz.put("total_amount", order.money.toPlainString());
			biz.put("subject", "曝光币充值");
			biz.put("body", Store.money(order.coins) + "曝光币");
			biz.put("out_trade_no", order.tradeNo);
			Map<String, String> items = new TreeMap<String, String>();
			items.put("app_id", s.config.alipayAppId);
			items.put("biz_content", Reply.GSON.toJson(biz));
			items.put("charset", "utf-8");
			items.put("format", "json");
			items.put("method", "alipay.trade.app.pay");
			items.put("notify_url", q.base() + "/Alipay/notify");
			items.put("sign_type", "RSA2");
			items.put("timestamp", s.time(s.now()));
			items.put("version", "1.0");
			items.put("sign", Base64.getEncoder().encodeToString(digest("SHA-256", join(items) + SIGN_KEY)));
			return Reply.ok(items);
		});

		// What Alipay's servers call once an order is paid: out_trade_no, trade_status,
		// total_amount. A paid order credits its coins once; the answer is the plain text
		// "success" Alipay expects (else "failure").
		r.add("/Alipay/notify", q -> {
			RechargeRec order = s.recharges.first(o -> "alipay".equals(o.channel)
					&& o.tradeNo.equals(q.param("out_trade_no")));
			String status = q.param("trade_status");
			boolean paid = "TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status);
			if (order == null || !paid || order.money.compareTo(q.decimal("total_amount", BigDecimal.ZERO)) != 0) {
				return text("failure");
			}
			if ("0".equals(order.status)) {
				pay(s, order, "支付宝充值");
			}
			return text("success");
		});

		// uid, scode, money (yuan) -> the WeChat prepay fields RechargeChannelActivity puts into
		// a PayReq (mch_id, prepay_id, nonce_str, timestamp, package, sign).
		r.add("/WxApp/getwxapppay", q -> {
			UserRec u = q.user();
			RechargeRec order = newOrder(s, u, "wechat", yuan(q));
			Map<String, String> items = new TreeMap<String, String>();
			items.put("mch_id", s.config.wxMchId);
			items.put("prepay_id", "wx" + order.tradeNo);
			items.put("nonce_str", Long.toHexString(s.random.nextLong()));
			items.put("timestamp", String.valueOf(s.now() / 1000));
			items.put("package", "Sign=WXPay");
			items.put("sign", hex(digest("MD5", join(items) + "&key=" + SIGN_KEY)).toUpperCase());
			return Reply.ok(items);
		});

		// uid, scode, coopid -> items.money: the 元宝 the user holds in the partner game (whole).
		r.add("/Cooperation/getcoopusermoney", q -> {
			UserRec u = q.user();
			coop(q);
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("coopid", DDZ_COOPID);
			items.put("money", u.coopMoney.setScale(0, RoundingMode.DOWN).toPlainString());
			return Reply.ok(items);
		});

		// uid, scode, coopid, money (coins, a multiple of 10): takes money / 10 元宝 from the game
		// account and credits the coins.
		r.add("/Cooperation/consume", q -> {
			UserRec u = q.user();
			coop(q);
			BigDecimal coins = q.decimal("money", BigDecimal.ZERO);
			if (coins.signum() <= 0 || coins.stripTrailingZeros().scale() > 0
					|| coins.remainder(COINS_PER_INGOT).signum() != 0) {
				throw ApiError.failed("请输入10的整倍数曝光币");
			}
			BigDecimal ingots = coins.divide(COINS_PER_INGOT);
			if (ingots.compareTo(u.coopMoney) > 0) {
				throw ApiError.failed("输入的曝光币大于实际游戏元宝数");
			}
			u.coopMoney = u.coopMoney.subtract(ingots);
			RechargeRec order = newOrder(s, u, "51ddz", ingots);
			order.coins = coins;
			pay(s, order, "51斗地主元宝充值");
			Map<String, Object> items = new LinkedHashMap<String, Object>();
			items.put("balance", Store.money(u.balance));
			items.put("money", u.coopMoney.setScale(0, RoundingMode.DOWN).toPlainString());
			return Reply.ok(items, "充值成功");
		});
	}

	/** The "money" parameter in yuan (two decimals); ApiError when it is not a positive amount. */
	static BigDecimal yuan(Request q) {
		BigDecimal money = q.decimal("money", BigDecimal.ZERO);
		if (money.signum() <= 0) {
			throw ApiError.failed("请输入正确的金额");
		}
		return money.setScale(2, RoundingMode.HALF_UP);
	}

	static void coop(Request q) {
		if (!DDZ_COOPID.equals(q.param("coopid").trim())) {
			throw ApiError.failed("合作方不存在");
		}
	}

	/** An unpaid top-up of money (yuan) by u through channel, buying money × 100 coins. */
	static RechargeRec newOrder(Store s, UserRec u, String channel, BigDecimal money) {
		RechargeRec o = new RechargeRec();
		o.uid = u.id;
		o.channel = channel;
		o.money = money;
		o.coins = money.multiply(COINS_PER_YUAN).stripTrailingZeros();
		o.time = s.now();
		s.recharges.add(o);
		o.tradeNo = "cz" + s.date(o.time).replace("-", "") + String.format("%06d", o.id);
		return o;
	}

	/** Marks the order paid and credits its coins (wealth kind "recharge"). */
	static void pay(Store s, RechargeRec o, String from) {
		UserRec u = s.users.get(o.uid);
		o.status = "1";
		s.credit(u, o.coins, "recharge", from, u.uname);
	}

	static String join(Map<String, String> sorted) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	static Reply text(String body) {
		return Reply.bytes("text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}
}
