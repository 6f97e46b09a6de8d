// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Scratch cards (BuyScratchcardActivity, MyScratchardActivity, ImageShow):
 * /task/info/getscratchpiclist, /task/info/getscratchmoneylist, /WxApp/getwxpayparam,
 * /Alipay/alipaybuycard, /task/Scratchcard/createdefault, /task/info/scratchcardlist and
 * GET /task/info/getscratchcardpng?cardid=N (the card drawn as a PNG with java.awt).
 *
 * Operator data from the seed section "scratchCards": pictures (paths or URLs), prices
 * ({desc, price in fen, limit = how many people may scratch it}); the merchant ids are Config's.
 * An order makes an unpaid card (payStatus "0"); the payment result would come from the pay
 * provider, which is outside (the WeChat stand-in has no WeChat app, so it never pays).
 */
public class ScratchcardApi implements Api {
	public static final int PAGE_SIZE = 10;

	@Override
	public void register(Router r, Store s) {
		// The server pictures, absolute, then one "" entry: BuyScratchcardActivity shows its
		// last slot as the "add an own picture" card and takes that slot's value as the chosen
		// server picture, so the slot must name none.
		r.add("/task/info/getscratchpiclist", q -> {
			List<String> items = new ArrayList<String>();
			for (JsonElement e : section(s, "pictures")) {
				items.add(q.abs(e.getAsString()));
			}
			items.add("");
			return Reply.ok(items);
		});

		// The price options [{desc, price (fen), limit}].
		r.add("/task/info/getscratchmoneylist", q -> {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (JsonElement e : section(s, "prices")) {
				JsonObject o = e.getAsJsonObject();
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("desc", o.get("desc").getAsString());
				m.put("price", o.get("price").getAsInt());
				m.put("limit", o.get("limit").getAsInt());
				items.add(m);
			}
			return Reply.ok(items);
		});

		// The WeChat order of a card: uid, scode, title, limit, total_fee (fen), picurl (comma
		// separated), isback ("1" server picture, "0" own upload). Makes the unpaid card and
		// answers the fields of the app's PayReq.
		r.add("/WxApp/getwxpayparam", q -> {
			UserRec u = q.user();
			ScratchCardRec card = order(s, q, u);
			Map<String, String> pay = new TreeMap<String, String>();
			pay.put("mch_id", s.config.wxMchId);
			pay.put("prepay_id", "wx" + s.date(s.now()).replace("-", "") + String.format("%08d", card.id));
			pay.put("nonce_str", Long.toHexString(s.random.nextLong()));
			pay.put("timestamp", String.valueOf(s.now() / 1000));
			pay.put("package", "Sign=WXPay");
			pay.put("sign", md5(WalletApi.join(pay)).toUpperCase());
			return Reply.ok(pay);
		});

		// The same order paid by Alipay: the unpaid card and the order string for PayTask.payV2.
		r.add("/Alipay/alipaybuycard", q -> {
			UserRec u = q.user();
			ScratchCardRec card = order(s, q, u);
			Map<String, String> pay = new TreeMap<String, String>();
			pay.put("app_id", s.config.alipayAppId);
			pay.put("method", "alipay.trade.app.pay");
			pay.put("out_trade_no", "card" + card.id);
			pay.put("subject", "刮刮卡");
			pay.put("total_amount", card.amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
			pay.put("timestamp", s.time(s.now()));
			String order = WalletApi.join(pay);
			return Reply.ok(order + "&sign=" + md5(order));
		});

		// The free card: the same fields, no payment, nothing to hand out (amount 0).
		r.add("/task/Scratchcard/createdefault", q -> {
			UserRec u = q.user();
			ScratchCardRec card = newCard(s, q, u, BigDecimal.ZERO, q.intParam("limit", 0));
			card.payStatus = "1";
			card.memo = "免费刮刮卡";
			return Reply.ok(row(s, q, card));
		});

		// My cards, newest first, 10 a page: ScratchcardModel rows.
		r.add("/task/info/scratchcardlist", q -> {
			UserRec u = q.user();
			List<ScratchCardRec> mine = s.scratchCards.where(c -> c.uid == u.id);
			mine.sort((a, b) -> Integer.compare(b.id, a.id));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (ScratchCardRec c : Api.page(mine, q.page(), PAGE_SIZE)) {
				items.add(row(s, q, c));
			}
			return Api.list(items);
		});

		// ImageShow (a plain GET with cardid): the card to share, as a PNG.
		r.add("/task/info/getscratchcardpng", q -> {
			ScratchCardRec card = s.scratchCards.get(q.param("cardid"));
			if (card == null) {
				return Reply.notFound();
			}
			return Reply.bytes("image/png", draw(s, card));
		});
	}

	/** Checks the order fields and makes the unpaid card. */
	private static ScratchCardRec order(Store s, Request q, UserRec u) {
		int fee = q.intParam("total_fee", -1);
		int limit = q.intParam("limit", -1);
		JsonObject option = null;
		for (JsonElement e : section(s, "prices")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("price").getAsInt() == fee && o.get("limit").getAsInt() == limit) {
				option = o;
			}
		}
		if (option == null) {
			throw ApiError.failed("请选择刮刮卡金额");
		}
		return newCard(s, q, u, new BigDecimal(fee).movePointLeft(2), limit);
	}

	private static ScratchCardRec newCard(Store s, Request q, UserRec u, BigDecimal amount, int limit) {
		String title = q.param("title").trim();
		if (title.isEmpty()) {
			throw ApiError.failed("请填写宣传语");
		}
		String pic = q.param("picurl").split(",")[0].trim();
		if (pic.isEmpty()) {
			throw ApiError.failed("请选择一张刮刮卡宣传图");
		}
		ScratchCardRec card = new ScratchCardRec();
		card.uid = u.id;
		card.text = title;
		card.picurl = pic;
		card.amount = amount;
		card.receivePeople = Math.max(0, limit);
		card.buyTime = s.now();
		return s.scratchCards.add(card);
	}

	/** A ScratchcardModel row (amounts in yuan, as whole numbers: the model holds ints). */
	static Map<String, Object> row(Store s, Request q, ScratchCardRec c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("cardid", c.id);
		m.put("scratch_text", c.text);
		m.put("picurl", q.abs(c.picurl));
		m.put("buy_time", s.time(c.buyTime));
		m.put("amount", c.amount.setScale(0, RoundingMode.DOWN).intValue());
		m.put("memo", c.payStatus.equals("1") ? c.memo : "待支付");
		m.put("receive_people", c.receivePeople);
		m.put("received_amount", c.receivedAmount.setScale(0, RoundingMode.DOWN).intValue());
		m.put("received_num", c.receivedNum);
		m.put("pay_status", Integer.parseInt(c.payStatus));
		return m;
	}

	// ---------------------------------------------------------------- the picture

	static final int W = 540;
	static final int H = 760;

	/**
	 * The card: its picture on top, the slogan, the prize line and the grey scratch field.
	 * Text is drawn in an installed font that has its characters (see text(..)).
	 */
	static byte[] draw(Store s, ScratchCardRec card) {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(new Color(0xD5, 0x32, 0x36));
			g.fillRect(0, 0, W, H);
			g.setColor(Color.WHITE);
			g.fillRoundRect(20, 20, W - 40, H - 40, 24, 24);
			BufferedImage pic = picture(s, card.picurl);
			int picH = 320;
			if (pic != null) {
				g.drawImage(pic, 40, 40, W - 80, picH, null);
			} else {
				g.setColor(new Color(0xEEEEEE));
				g.fillRect(40, 40, W - 80, picH);
			}
			// The scratch field.
			g.setColor(new Color(0xB0B0B0));
			g.fillRoundRect(70, 540, W - 140, 140, 16, 16);
			g.setColor(new Color(0x909090));
			g.setStroke(new BasicStroke(3));
			g.drawRoundRect(70, 540, W - 140, 140, 16, 16);
			try {
				text(g, card.text, Font.BOLD, 30, new Color(0x212121), 40, 410);
				text(g, "\u00a5" + Store.money(card.amount) + " \u00d7 " + card.receivePeople, Font.PLAIN, 26,
						new Color(0xD5, 0x32, 0x36), 40, 460);
				text(g, "NO." + card.id, Font.PLAIN, 20, new Color(0x666666), 40, 500);
				text(g, "刮开有奖", Font.BOLD, 32, Color.WHITE, W / 2 - 64, 622);
			} catch (Throwable noFonts) {
				Backend.log("scratch card " + card.id + " drawn without text: " + noFonts);
			}
		} finally {
			g.dispose();
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Draws text in the first installed font that has all its characters (the JDK's logical
	 * fonts often lack Chinese); text no installed font can show is left out.
	 */
	private static void text(Graphics2D g, String text, int style, int size, Color color, int x, int y) {
		Font font = new Font(Font.SANS_SERIF, style, size);
		if (font.canDisplayUpTo(text) != -1) {
			font = null;
			for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
				Font f = new Font(family, style, size);
				if (f.canDisplayUpTo(text) == -1) {
					font = f;
					break;
				}
			}
		}
		if (font == null) {
			return;
		}
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y);
	}

	/** The card's picture when this backend holds it (an upload or a seed /img/ picture). */
	private static BufferedImage picture(Store s, String url) {
		try {
			String path = url.startsWith("/") ? url : URI.create(url).getPath();
			byte[] data = null;
			if (path.startsWith("/uploads/")) {
				String name = path.substring("/uploads/".length());
				int dot = name.indexOf('.');
				UploadRec up = s.uploads.get(dot < 0 ? name : name.substring(0, dot));
				data = up == null ? null : up.data;
			} else if (path.startsWith("/img/")) {
				data = Png.placeholder(path.substring("/img/".length()), 160, 120);
			}
			return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject seedSection(Store s) {
		JsonElement e = s.seed.get("scratchCards");
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private static JsonArray section(Store s, String key) {
		JsonElement e = seedSection(s).get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static String md5(String text) {
		return WalletApi.hex(WalletApi.digest("MD5", text));
	}
}
