package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import backend.ExchangeRec;
import backend.Store;
import backend.UserRec;

/**
 * Exchanging gifts (wallet → 兑换, ExchangeGiftActivity → the gift's detail → by its type), the
 * exchange records, and the payout accounts reached from the cash screen.
 */
public class GiftTest extends UserScreenTestBase {
	private ExchangeGiftActivity list;
	private ExchangeGiftDetailActivity detail;

	/**
	 * Two cash gifts in one session, each to an Alipay account: the balance comes back as "4000.00"
	 * after the first and is read again for the second; it goes back up to the gift list.
	 */
	@Test
	public void cashTwiceInOneSession() {
		UserRec u = loginAs(1);
		openDetail(0, "5000");
		assertEquals("10元现金", text(detail, R.id.giftname).getText().toString());
		for (String left : new String[] { "4000.00", "3000.00" }) {
			CashGiftChannelActivity channel = start(CashGiftChannelActivity.class,
					started(detail, R.id.submit, CashGiftChannelActivity.class));
			CashGiftSubmitActivity submit = start(CashGiftSubmitActivity.class, waitForStart(channel));
			type(submit, R.id.account_input, "lexiang@alipay.com");
			assertEquals("提交成功,等待系统审核", clickForToast(submit, R.id.btn_submit));
			returnResult(channel, submit);
			returnResult(detail, channel);
			assertEquals(left, shadowOf(channel).getResultIntent().getStringExtra("wealthval"));
		}
		detail.findViewById(R.id.content_bar_back).performClick();
		returnResult(list, detail);
		assertEquals("3000.00", text(list, R.id.wealth_view).getText().toString());
		Store s = backend.store();
		synchronized (s) {
			assertEquals(0, new BigDecimal(3000).compareTo(u.balance));
			assertEquals(2, s.exchanges.count(e -> e.uid == 1 && e.giftId == 1 && "lexiang@alipay.com".equals(e.account)));
		}
	}

	/** With fewer coins than the gift is worth, the cash screen says so and goes no further. */
	@Test
	public void notEnoughCoins() {
		loginAs(2);
		openDetail(0, "20");
		CashGiftChannelActivity channel = start(CashGiftChannelActivity.class,
				started(detail, R.id.submit, CashGiftChannelActivity.class));
		assertEquals(View.VISIBLE, channel.findViewById(R.id.unexchangearea).getVisibility());
		assertNull(shadowOf(channel).getNextStartedActivity());
	}

	/**
	 * A material gift needs the address and a quantity (the server refuses none, and the button works
	 * again); the order keeps address, name and phone.
	 */
	@Test
	public void materialGift() {
		UserRec u = loginAs(1);
		openDetail(2, "5000");
		MaterialGiftActivity m = start(MaterialGiftActivity.class,
				started(detail, R.id.submit, MaterialGiftActivity.class));
		waitUntil(() -> m.findViewById(R.id.submitbtn).getVisibility() == View.VISIBLE
				&& m.findViewById(R.id.submitbtn).isEnabled());
		assertEquals("收货地址不能为空", clickForToast(m, R.id.submitbtn));
		type(m, R.id.addr, "北京市朝阳区1号");
		type(m, R.id.name, "张三");
		type(m, R.id.tel, "13900000000");
		assertEquals("请选择兑换数量", clickForToast(m, R.id.submitbtn)); // refused by the server
		waitUntil(() -> m.findViewById(R.id.submitbtn).isEnabled());
		m.findViewById(R.id.addbtn).performClick();
		assertEquals("3000", text(m, R.id.giftworth).getText().toString());
		assertEquals("提交成功,等待系统审核", clickForToast(m, R.id.submitbtn));
		assertTrue(m.isFinishing());
		assertEquals("2000.0", shadowOf(m).getResultIntent().getStringExtra("wealthval"));
		Store s = backend.store();
		synchronized (s) {
			ExchangeRec e = s.exchanges.get(1);
			assertEquals("北京市朝阳区1号 张三 13900000000", e.addr + " " + e.people + " " + e.tele);
			assertEquals(0, new BigDecimal(2000).compareTo(u.balance));
		}
	}

	/**
	 * A WeChat red packet: the user binds a WeChat account through the bind page first; a submit
	 * with no quantity is refused by the server and the button works again for the real one.
	 */
	@Test
	public void wechatRedPacket() {
		UserRec u = loginAs(1);
		openDetail(1, "5000");
		WechatGiftActivity w = start(WechatGiftActivity.class,
				started(detail, R.id.submit, WechatGiftActivity.class));
		View bindHint = w.findViewById(R.id.txt_wxaccount_memo);
		waitUntil(() -> bindHint.getVisibility() == View.VISIBLE);
		Intent bindPage = started(w, R.id.txt_wxaccount_memo, WebViewActivity.class);
		synchronized (backend.store()) {
			u.bindOpenid = "oWx0001";
		}
		shadowOf(w).receiveResult(bindPage, Activity.RESULT_CANCELED, null);
		waitUntil(() -> bindHint.getVisibility() == View.GONE);

		w.findViewById(R.id.checkbox_view).performClick();
		assertEquals("请选择兑换数量", clickForToast(w, R.id.submitbtn));
		waitUntil(() -> w.findViewById(R.id.submitbtn).isEnabled());
		w.findViewById(R.id.addbtn).performClick();
		assertEquals("提交成功,等待系统审核", clickForToast(w, R.id.submitbtn));
		assertEquals("4500.0", shadowOf(w).getResultIntent().getStringExtra("wealthval"));
		synchronized (backend.store()) {
			assertEquals("oWx0001", backend.store().exchanges.get(1).account);
			assertEquals(0, new BigDecimal(4500).compareTo(u.balance));
		}
	}

	/** The records screen (from the gift list) lists the user's exchanges newest first, with status. */
	@Test
	public void exchangeRecords() {
		loginAs(1);
		Store s = backend.store();
		synchronized (s) {
			s.exchanges.add(exchange(1, 1000, "1", s.now() - 86_400_000L));
			s.exchanges.add(exchange(3, 3000, "0", s.now()));
		}
		list = start(ExchangeGiftActivity.class);
		ExchangeRecordActivity records = start(ExchangeRecordActivity.class,
				started(list, R.id.exchange_record, ExchangeRecordActivity.class));
		assertTrue(list.isFinishing());
		ListView rows = (ListView) records.findViewById(R.id.joblist_listviewnew);
		waitUntil(() -> rows.getChildCount() == 2);
		assertEquals("乐享定制水杯 3000 审核中", row(rows, 0));
		assertEquals("10元现金 1000 已发放", row(rows, 1));
	}

	/**
	 * From the cash screen to 收款账号: an empty Alipay account is refused, one typed in is bound and
	 * shown, and unbinding clears it (also when tried again after a refusal).
	 */
	@Test
	public void payoutAccounts() {
		UserRec u = loginAs(1);
		openDetail(0, "5000");
		CashGiftChannelActivity channel = start(CashGiftChannelActivity.class,
				started(detail, R.id.submit, CashGiftChannelActivity.class));
		CashGiftSubmitActivity submit = start(CashGiftSubmitActivity.class, waitForStart(channel));
		MyAccountActivity accounts = open(submit, R.id.channelchangebtn, MyAccountActivity.class);
		waitUntil(() -> "未绑定".equals(text(accounts, R.id.weibo).getText().toString()));

		AccountDetailActivity bind = open(accounts, R.id.zfbarea, AccountDetailActivity.class);
		assertEquals("账号不能为空", clickForToast(bind, R.id.account_btn));
		type(bind, R.id.accountcontent_input, "lexiang@alipay.com");
		assertEquals("绑定支付宝收款账户成功", clickForToast(bind, R.id.account_btn));
		returnResult(accounts, bind);
		assertEquals("已绑定 lexiang@alipay.com", text(accounts, R.id.weibo).getText() + " "
				+ text(accounts, R.id.zfbaccount_content).getText());
		synchronized (backend.store()) {
			assertEquals("lexiang@alipay.com", u.zfbaccount);
		}

		AccountDetailActivity unbind = open(accounts, R.id.zfbarea, AccountDetailActivity.class);
		String scode = u.scode;
		synchronized (backend.store()) {
			u.scode = "stale";
		}
		assertEquals("登录已失效，请重新登录", clickForToast(unbind, R.id.account_btn));
		synchronized (backend.store()) {
			u.scode = scode;
		}
		assertEquals("解绑支付宝收款账户成功", clickForToast(unbind, R.id.account_btn));
		returnResult(accounts, unbind);
		assertEquals("未绑定", text(accounts, R.id.weibo).getText().toString());
		synchronized (backend.store()) {
			assertEquals("", u.zfbaccount);
		}
	}

	/**
	 * The gift list as the wallet opens it, showing the balance (wealth), then the detail of the
	 * gift in that row (once the session's name has arrived, which the exchange screens read on opening).
	 */
	private void openDetail(int row, String wealth) {
		list = start(ExchangeGiftActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExchangeGiftActivity.class).putExtra("wealthval", wealth));
		ListView gifts = (ListView) list.findViewById(R.id.joblist_listviewnew);
		waitUntil(() -> gifts.getChildCount() == 3 && wealth.equals(text(list, R.id.wealth_view).getText().toString()));
		gifts.performItemClick(gifts.getChildAt(row), row, row);
		detail = start(ExchangeGiftDetailActivity.class, waitForStart(list));
		waitForSessionName();
	}

	private static ExchangeRec exchange(int giftId, int cost, String status, long time) {
		ExchangeRec e = new ExchangeRec();
		e.uid = 1;
		e.giftId = giftId;
		e.amount = 1;
		e.cost = new BigDecimal(cost);
		e.status = status;
		e.time = time;
		return e;
	}

	private static String row(ListView rows, int i) {
		View r = rows.getChildAt(i);
		return text(r, R.id.giftname) + " " + text(r, R.id.giftworth) + " " + text(r, R.id.status_ch);
	}
}
