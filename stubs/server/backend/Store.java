// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Everything the backend stand-in holds, in memory. Typed tables of rows ({@link Table} of a
 * {@code *Rec} class, one file each), the operator's {@link Config}, SMS and picture-captcha
 * codes, and a few helpers every domain shares (time, sessions, balance changes).
 *
 * Extending: add a field to the record class, or a table here; a handler that wants its own kind
 * of row without touching this file can use {@link #table(String)}, and {@link Rec#ext} holds a
 * stray value. The seed's raw JSON stays in {@link #seed} for sections added later.
 *
 * Locking: the backend calls every handler inside {@code synchronized (store)}; code outside a
 * handler (a test) that changes the store while the app runs should do the same.
 */
public class Store {
	static final Gson GSON = Reply.GSON;

	public final Table<UserRec> users = new Table<UserRec>();
	public final Table<TaskRec> tasks = new Table<TaskRec>();
	public final Table<OrderRec> orders = new Table<OrderRec>();
	public final Table<AwardRec> awards = new Table<AwardRec>();
	public final Table<WealthRec> wealth = new Table<WealthRec>();
	public final Table<GiftRec> gifts = new Table<GiftRec>();
	public final Table<ExchangeRec> exchanges = new Table<ExchangeRec>();
	public final Table<RechargeRec> recharges = new Table<RechargeRec>();
	public final Table<MessageRec> messages = new Table<MessageRec>();
	public final Table<DocumentRec> documents = new Table<DocumentRec>();
	public final Table<CommentRec> comments = new Table<CommentRec>();
	public final Table<LikeRec> likes = new Table<LikeRec>();
	public final Table<FollowRec> follows = new Table<FollowRec>();
	public final Table<ScratchCardRec> scratchCards = new Table<ScratchCardRec>();
	public final Table<UploadRec> uploads = new Table<UploadRec>();
	public final Table<SignRec> signs = new Table<SignRec>();
	public final Table<LogRec> logs = new Table<LogRec>();
	/** Every SMS code "sent", oldest first (see sendSms / checkSms). */
	public final Table<SmsCodeRec> sms = new Table<SmsCodeRec>();
	/** The picture-captcha code last drawn for each mobile (see newCaptcha). */
	public final Map<String, String> captchas = new LinkedHashMap<String, String>();

	public Config config = new Config();
	/** The seed as read (empty object when there was none). */
	public final JsonObject seed;

	/** The time source; a test may fix it (Clock.fixed) to play "today" / "tomorrow". */
	public Clock clock = Clock.systemDefaultZone();
	/** Source of codes and session strings; a test may seed it. */
	public Random random = new Random();

	private final Map<String, Table<? extends Rec>> extraTables = new LinkedHashMap<String, Table<? extends Rec>>();

	/** A store filled from this seed (see seed.json for the sections). */
	public Store(JsonObject seed) {
		this.seed = seed == null ? new JsonObject() : seed;
		load(this.seed);
	}

	/** A store filled from the seed file found by {@link #readSeed()}. */
	public static Store load() {
		return new Store(readSeed());
	}

	// ---------------------------------------------------------------- seed

	private void load(JsonObject s) {
		config = GSON.fromJson(s, Config.class);
		long now = now();
		UserRec[] us = read(s, "users", UserRec[].class);
		for (UserRec u : us) {
			if (u.regTime == 0) {
				u.regTime = now;
			}
			users.add(u);
		}
		GiftRec[] gs = read(s, "gifts", GiftRec[].class);
		for (GiftRec g : gs) {
			gifts.add(g);
		}
		TaskRec[] ts = read(s, "tasks", TaskRec[].class);
		for (int i = 0; i < ts.length; i++) {
			TaskRec t = ts[i];
			if (t.releaseTime == 0) {
				// Later seed entries are newer, one hour apart.
				t.releaseTime = now - (ts.length - i) * 3600_000L;
			}
			t.startTime = t.startTime.isEmpty() ? today() : normDate(t.startTime);
			t.endTime = t.endTime.isEmpty() ? LocalDate.now(clock).plusDays(30).toString() : normDate(t.endTime);
			tasks.add(t);
		}
	}

	private static <T> T[] read(JsonObject s, String key, Class<T[]> type) {
		JsonElement e = s.get(key);
		if (e == null || e.isJsonNull()) {
			e = new com.google.gson.JsonArray();
		}
		return GSON.fromJson(e, type);
	}

	/**
	 * The seed, looked for in this order: the file named by system property "lexiang.seed"; the
	 * class-path resource backend/seed.json; stubs/server/backend/seed.json under the working
	 * directory or under any parent of the folder holding the compiled classes (so a Maven run
	 * from target/test-classes finds the source tree's file). None found: an empty seed.
	 */
	public static JsonObject readSeed() {
		try {
			String prop = System.getProperty("lexiang.seed");
			if (prop != null && !prop.isEmpty()) {
				return parse(Files.readAllBytes(new File(prop).toPath()));
			}
			InputStream in = Store.class.getResourceAsStream("seed.json");
			if (in != null) {
				return parse(Request.readAll(in));
			}
			String rel = "stubs/server/backend/seed.json".replace('/', File.separatorChar);
			File f = new File(rel);
			if (f.isFile()) {
				return parse(Files.readAllBytes(f.toPath()));
			}
			URL cls = Store.class.getResource("Store.class");
			if (cls != null && "file".equals(cls.getProtocol())) {
				File dir = new File(cls.toURI()).getParentFile();
				for (int i = 0; dir != null && i < 8; i++, dir = dir.getParentFile()) {
					File c = new File(dir, rel);
					if (c.isFile()) {
						return parse(Files.readAllBytes(c.toPath()));
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the backend seed: " + e, e);
		}
		Backend.log("no seed.json found: starting empty");
		return new JsonObject();
	}

	private static JsonObject parse(byte[] bytes) throws IOException {
		return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	// ---------------------------------------------------------------- extension

	/** A table of rows of a kind this class has no field for, made on first use. */
	@SuppressWarnings("unchecked")
	public synchronized <T extends Rec> Table<T> table(String name) {
		Table<? extends Rec> t = extraTables.get(name);
		if (t == null) {
			t = new Table<T>();
			extraTables.put(name, t);
		}
		return (Table<T>) t;
	}

	// ---------------------------------------------------------------- time

	public long now() {
		return clock.millis();
	}

	/** Today, "yyyy-MM-dd". */
	public String today() {
		return LocalDate.now(clock).toString();
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** millis as "yyyy-MM-dd HH:mm:ss" in the clock's zone ("" for 0). */
	public String time(long millis) {
		if (millis == 0) {
			return "";
		}
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), clock.getZone()).format(TIME);
	}

	/**
	 * A date the app sent, "2024-3-5", "2024-03-05" or "2024-03-05 10:00" (also with "/"), as a
	 * LocalDate; null when blank or not a date.
	 */
	public static LocalDate day(String text) {
		if (text == null) {
			return null;
		}
		String[] p = text.trim().split("[ T]")[0].split("[-/.]");
		if (p.length != 3) {
			return null;
		}
		try {
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The date as "yyyy-MM-dd" ("2024-3-5" -> "2024-03-05"); text unchanged when not a date. */
	public static String normDate(String text) {
		LocalDate d = day(text);
		return d == null ? (text == null ? "" : text) : d.toString();
	}

	/** millis as "yyyy-MM-dd" in the clock's zone ("" for 0). */
	public String date(long millis) {
		return millis == 0 ? "" : time(millis).substring(0, 10);
	}

	// ---------------------------------------------------------------- users and sessions

	/** The user whose uid and scode match, or null. */
	public UserRec session(String uid, String scode) {
		UserRec u = users.get(uid);
		if (u == null || scode == null || scode.isEmpty() || !scode.equals(u.scode)) {
			return null;
		}
		return u;
	}

	/** Gives u a fresh session code (a login) and returns it. */
	public String newSession(UserRec u) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(Character.forDigit(random.nextInt(16), 16));
		}
		u.scode = sb.toString();
		u.loginTime = now();
		return u.scode;
	}

	public UserRec userByMobile(String mobile) {
		if (mobile == null || mobile.isEmpty()) {
			return null;
		}
		return users.first(u -> mobile.equals(u.mobile));
	}

	// ---------------------------------------------------------------- money

	/** A money value as the app shows it: "100", "12.5", "0". */
	public static String money(BigDecimal v) {
		if (v == null || v.signum() == 0) {
			return "0";
		}
		return v.stripTrailingZeros().toPlainString();
	}

	/** Adds amount to u's balance and records the income. */
	public WealthRec credit(UserRec u, BigDecimal amount, String kind, String from, String to) {
		u.balance = u.balance.add(amount);
		WealthRec w = new WealthRec();
		w.uid = u.id;
		w.income = amount;
		w.kind = kind;
		w.from = from;
		w.to = to;
		w.time = now();
		return wealth.add(w);
	}

	/** Takes amount from u's balance and records the expense; ApiError "余额不足" if it is short. */
	public WealthRec debit(UserRec u, BigDecimal amount, String kind, String from, String to) {
		if (u.balance.compareTo(amount) < 0) {
			throw ApiError.failed("余额不足");
		}
		u.balance = u.balance.subtract(amount);
		WealthRec w = new WealthRec();
		w.uid = u.id;
		w.expenses = amount;
		w.kind = kind;
		w.from = from;
		w.to = to;
		w.time = now();
		return wealth.add(w);
	}

	// ---------------------------------------------------------------- messages

	/** Stores a message to touid and returns it. kind: MessageRec.SYSTEM / TASK / REPLY. */
	public MessageRec message(int touid, String kind, String type, String title, String content) {
		MessageRec m = new MessageRec();
		m.touid = touid;
		m.kind = kind;
		m.type = type;
		m.title = title;
		m.content = content;
		m.sendTime = now();
		return messages.add(m);
	}

	// ---------------------------------------------------------------- SMS and captcha

	/**
	 * "Sends" a 4-digit SMS code (the app's SMS receiver, ForgetPasswordActivity, fills in the
	 * first 4 digits of the text): logs the text (the gateway is outside), keeps the code and
	 * returns it.
	 */
	public String sendSms(String mobile, String purpose) {
		SmsCodeRec r = new SmsCodeRec();
		r.mobile = mobile;
		r.purpose = purpose;
		r.code = String.format("%04d", random.nextInt(10_000));
		r.time = now();
		sms.add(r);
		Backend.log("SMS to " + mobile + " (" + purpose + "): " + smsText(r.code));
		return r.code;
	}

	/** The text of the SMS that carries code. */
	public static String smsText(String code) {
		return "【乐享】您的验证码是" + code + "，请勿告诉他人";
	}

	/** The newest SMS code sent to mobile for purpose, or null. */
	public SmsCodeRec lastSms(String mobile, String purpose) {
		return sms.last(r -> r.mobile.equals(mobile) && r.purpose.equals(purpose));
	}

	/** True when code is the newest unused code sent to mobile for purpose; it is then used up. */
	public boolean checkSms(String mobile, String purpose, String code) {
		SmsCodeRec r = lastSms(mobile, purpose);
		if (r == null || r.used || code == null || !r.code.equals(code.trim())) {
			return false;
		}
		r.used = true;
		return true;
	}

	/** Draws and keeps a new 4-digit picture-captcha code for mobile (render it with Png.text). */
	public String newCaptcha(String mobile) {
		String code = String.format("%04d", random.nextInt(10_000));
		captchas.put(mobile, code);
		return code;
	}
}
