package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import backend.Store;
import backend.UserRec;

/** The wallet (the hall's wallet tab, MyRichesActivity): balance, coupons and the history tabs. */
public class WalletTest extends UserScreenTestBase {

	/**
	 * The wallet shows the balance and the history newest first; after a child screen (here the
	 * exchange screen, left with back) it shows the balance that came back, and the tabs still
	 * load their rows.
	 */
	@Test
	public void balanceAndHistoryTabsAfterAChildScreen() {
		UserRec u = loginAs(2);
		Store s = backend.store();
		synchronized (s) {
			s.credit(u, new BigDecimal(100), "award", "点击任务", u.uname);
			s.debit(u, new BigDecimal(30), "exchange", u.uname, "兑换微信红包");
		}
		ActivityController<MyRichesActivity> c = Robolectric.buildActivity(MyRichesActivity.class).setup();
		MyRichesActivity wallet = c.get();
		ListView list = (ListView) wallet.findViewById(R.id.joblist_listviewnew);
		waitUntil(() -> "90".equals(text(wallet, R.id.wealth_view).getText().toString()) && list.getChildCount() == 2);
		assertEquals("0", text(wallet, R.id.coupons).getText().toString());
		assertEquals("支出30曝光币 兑换微信红包", row(list, 0));
		assertEquals("收入100曝光币 点击任务", row(list, 1));

		// Meanwhile an award arrives; the exchange screen fetches the balance and hands it back.
		synchronized (s) {
			s.credit(u, new BigDecimal(5), "award", "分享任务", u.uname);
		}
		Intent intent = started(wallet, R.id.duihuan_btn, ExchangeGiftActivity.class);
		assertEquals("90", intent.getStringExtra("wealthval"));
		c.pause().stop();
		ExchangeGiftActivity exchange = start(ExchangeGiftActivity.class, intent);
		waitUntil(() -> "95".equals(text(exchange, R.id.wealth_view).getText().toString()));
		exchange.findViewById(R.id.content_bar_back).performClick();
		returnResult(wallet, exchange);
		c.restart().resume();
		waitUntil(() -> "95".equals(text(wallet, R.id.wealth_view).getText().toString()));

		wallet.findViewById(R.id.shourutab).performClick();
		waitUntil(() -> list.getChildCount() == 2 && row(list, 0).equals("收入5曝光币 分享任务"));
		assertEquals("收入100曝光币 点击任务", row(list, 1));
		wallet.findViewById(R.id.zhichutab).performClick();
		waitUntil(() -> list.getChildCount() == 1 && row(list, 0).equals("支出30曝光币 兑换微信红包"));
	}

	/** 提现 lists the balance and the gifts paid out as money (cash, WeChat red packet), each opening its detail. */
	@Test
	public void withdrawListsMoneyGifts() {
		loginAs(1);
		MyRichesActivity wallet = start(MyRichesActivity.class);
		waitUntil(() -> "5000".equals(text(wallet, R.id.wealth_view).getText().toString()));
		ApplyCashActivity cash = open(wallet, R.id.tixian_btn, ApplyCashActivity.class);
		ListView gifts = (ListView) cash.findViewById(R.id.chshlist_listview);
		waitUntil(() -> "5000".equals(text(cash, R.id.mymoney_cashview).getText().toString()) && gifts.getChildCount() == 2);
		gifts.performItemClick(gifts.getChildAt(1), 1, 1);
		Intent detail = waitForStart(cash);
		assertEquals(ExchangeGiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("微信红包5元 500 5000", detail.getStringExtra("giftname") + " "
				+ detail.getStringExtra("giftworth") + " " + detail.getStringExtra("wealthval"));
	}

	private static String row(ListView list, int i) {
		View row = list.getChildAt(i);
		return text(row, R.id.award) + " " + text(row, R.id.from);
	}
}
