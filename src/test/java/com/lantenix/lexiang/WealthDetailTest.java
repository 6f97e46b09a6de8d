/*
 * Checks the older wealth screen: seeds a credit of 10 and a debit of 5 for user 2, waits for the
 * balance and the two history rows, then checks the balance sent to the exchange screen and the
 * one taken back from its result.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.math.BigDecimal;

import backend.Store;
import backend.UserRec;

/** The older wallet screen (我的财富): balance and history from the wallet paths, exchange and its result. */
public class WealthDetailTest extends AppTestBase {

	@Test
	public void balanceHistoryAndExchangeResult() {
		Store s = backend.store();
		UserRec u = s.users.get(2);
		s.credit(u, new BigDecimal("10"), "award", "转发任务", u.uname);
		s.debit(u, new BigDecimal("5"), "exchange", u.uname, "兑换礼品");
		loginAs(2);
		WealthDetailActivity a = start(WealthDetailActivity.class);
		ListView list = (ListView) a.findViewById(R.id.joblist_listviewnew);
		// The seeded user's starting balance of 20, plus 10, minus 5, gives the 25 shown; the
		// history lists the debit first.
		waitUntil(() -> "25".contentEquals(text(a, R.id.wealth_view).getText()) && list.getChildCount() == 2);
		assertEquals("25", text(a, R.id.wealth_view2).getText().toString());
		assertEquals("支出5金币", text(list.getChildAt(0), R.id.award));
		assertEquals("兑换礼品", text(list.getChildAt(0), R.id.from));
		assertEquals("收入10金币", text(list.getChildAt(1), R.id.award));

		a.findViewById(R.id.accout_area).performClick();
		Intent exchange = shadowOf(a).getNextStartedActivity();
		assertEquals(ExchangeGiftActivity.class.getName(), exchange.getComponent().getClassName());
		assertEquals("25", exchange.getStringExtra("wealthval"));
		// The result code 1001 and the wealthval extra update the balance at once, so no wait is
		// needed before the check.
		shadowOf(a).receiveResult(exchange, 1001, new Intent().putExtra("wealthval", "15"));
		assertEquals("15", text(a, R.id.wealth_view).getText().toString());
	}
}
