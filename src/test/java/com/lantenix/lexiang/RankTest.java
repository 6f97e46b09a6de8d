/*
 * Checks the income ranking screen against wealth records placed straight into the backend store
 * before the screen opens, so its first load already sees them. Seed users 1 and 2 and three new
 * users earn different amounts. One record is 40 days old and one is a recharge. The test then
 * reads row names, amounts and which of the medal or number views each row shows, first for the
 * total period and then after tapping the day tab.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.math.BigDecimal;

import backend.Store;
import backend.UserRec;
import backend.WealthRec;

/** Income ranking ("我" → 收益排行): totals per period from the wealth records, medals for the top three. */
public class RankTest extends AppTestBase {

	/**
	 * Credits the amount through the store, then overwrites the record's time with now minus
	 * daysAgo whole days of 86 400 000 ms; for example 40 gives now minus 3 456 000 000 ms.
	 */
	private void earn(UserRec u, String amount, String kind, long daysAgo) {
		Store s = backend.store();
		WealthRec w = s.credit(u, new BigDecimal(amount), kind, "test", u.uname);
		w.time = s.now() - daysAgo * 86400_000L;
	}

	/**
	 * Registers a new user under the given name and returns what the store's add gives back, which
	 * the callers pass on to earn.
	 */
	private UserRec user(String name) {
		UserRec u = new UserRec();
		u.uname = name;
		return backend.store().users.add(u);
	}

	/** Total ranks all earnings (recharges left out); "day" only today's, so the 40-day-old one drops out. */
	@Test
	public void totalAndDayRankings() {
		Store s = backend.store();
		// Expected total order: user 1 with 100, user 2 with 50, 甲 30, 乙 20, 丙 10, so five rows;
		// 丙's 1000 recharge must not count, or 丙 would come first.
		earn(s.users.get(1), "100", "award", 0);
		earn(s.users.get(2), "50", "sign", 40);
		earn(user("甲"), "30", "award", 0);
		earn(user("乙"), "20", "award", 0);
		UserRec c = user("丙");
		earn(c, "10", "award", 0);
		earn(c, "1000", "recharge", 0);
		loginAs(2);
		FillRankActivity a = start(FillRankActivity.class);
		ListView list = (ListView) a.findViewById(R.id.ranklist);
		// Waits for both the adapter count and the laid-out children, because getChildAt only
		// works once the rows are on screen.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 && list.getChildCount() == 5);
		assertEquals("乐享官方", text(list.getChildAt(0), R.id.uname_area));
		assertEquals("100", text(list.getChildAt(0), R.id.points_area));
		// The top three show the medal view and hide the number; the fourth row does the reverse
		// and shows "4".
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.top_area).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.mark_area).getVisibility());
		assertEquals("小乐", text(list.getChildAt(1), R.id.uname_area));
		assertEquals("4", text(list.getChildAt(3), R.id.mark_area));
		assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.top_area).getVisibility());

		// Today only: user 2's 40-day-old sign-in drops out and four rows remain, with 丙 last at
		// 10 and showing its number "4".
		a.findViewById(R.id.day).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
		assertEquals("甲", text(list.getChildAt(1), R.id.uname_area));
		assertEquals("丙", text(list.getChildAt(3), R.id.uname_area));
		assertEquals("10", text(list.getChildAt(3), R.id.points_area));
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.mark_area).getVisibility());
	}
}
