// Part of the backend stand-in (stubs/server), which plays the app's server for runs and tests.
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * The daily sign-in (SignActivity): /user/Sign/index credits the coins once a day. Whether the
 * user signed today is /user/Sign/getsign (UserApi).
 */
public class SignApi implements Api {
	/** Coins for the n-th day in a row: n, at most this many. */
	public static final int MAX_DAILY = 7;

	@Override
	public void register(Router r, Store s) {
		// uid, scode -> items = the coins credited ("3"); a second sign-in the same day is refused
		// with 1011 (as getsign reports "signed today").
		r.add("/user/Sign/index", q -> {
			UserRec u = q.user();
			String today = s.today();
			if (s.signs.last(x -> x.uid == u.id && x.date.equals(today)) != null) {
				throw new ApiError(1011, "今日已签到");
			}
			int streak = 1;
			LocalDate day = LocalDate.now(s.clock).minusDays(1);
			while (streak < MAX_DAILY && hasSigned(s, u, day.toString())) {
				streak++;
				day = day.minusDays(1);
			}
			SignRec sign = new SignRec();
			sign.uid = u.id;
			sign.date = today;
			sign.amount = BigDecimal.valueOf(streak);
			sign.time = s.now();
			s.signs.add(sign);
			s.credit(u, sign.amount, "sign", "每日签到", u.uname);
			return Reply.ok(Store.money(sign.amount), "签到成功");
		});
	}

	static boolean hasSigned(Store s, UserRec u, String date) {
		return s.signs.last(x -> x.uid == u.id && x.date.equals(date)) != null;
	}
}
