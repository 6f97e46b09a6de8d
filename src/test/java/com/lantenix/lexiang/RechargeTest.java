package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.RechargeRec;
import backend.Store;
import backend.UserRec;

/** Top-ups (wallet → 充值, RechargeChannelActivity) by Alipay, WeChat and the 51斗地主 game's 元宝. */
public class RechargeTest extends UserScreenTestBase {

	@After
	public void alipayUnpaidAgain() {
		PayTask.setAnswerForTests(null);
	}

	/**
	 * Alipay not paid: "支付失败" and nothing credited. Paid: once Alipay's server has reported the
	 * payment to the order's notify_url, the result screen shows the new balance, which goes back.
	 */
	@Test
	public void alipayTopUp() throws Exception {
		UserRec u = loginAs(2);
		RechargeChannelActivity a = recharge("20");
		a.findViewById(R.id.alipay_btn).performClick();
		type(a, R.id.amount, "600");
		assertEquals("6.0", text(a, R.id.money).getText().toString());
		assertEquals("支付失败", clickForToast(a, R.id.btn_submit));
		Store s = backend.store();
		synchronized (s) {
			RechargeRec order = s.recharges.get(1);
			assertEquals("alipay", order.channel);
			assertEquals(new BigDecimal("6.00"), order.money);
			assertEquals("0", order.status);
			assertEquals(0, new BigDecimal(20).compareTo(u.balance));
		}

		PayTask.setAnswerForTests("9000");
		assertEquals("支付成功", clickForToast(a, R.id.btn_submit));
		Intent result = shadowOf(a).getNextStartedActivity();
		assertEquals(PayResluteActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("6.0", result.getStringExtra("czmoney"));
		String tradeNo;
		synchronized (s) {
			tradeNo = s.recharges.get(2).tradeNo;
		}
		post("/Alipay/notify", "out_trade_no=" + tradeNo + "&trade_status=TRADE_SUCCESS&total_amount=6.00");

		PayResluteActivity paid = start(PayResluteActivity.class, result);
		assertEquals("充值成功", text(paid, R.id.cz_reslut).getText().toString());
		waitUntil(() -> "620曝光币".equals(text(paid, R.id.cz_amount).getText().toString()));
		paid.findViewById(R.id.submit).performClick();
		returnResult(a, paid);
		assertTrue(a.isFinishing());
		assertEquals("620", shadowOf(a).getResultIntent().getStringExtra("wealthval"));
		synchronized (s) {
			assertEquals("1", s.recharges.get(2).status);
			assertEquals("0", s.recharges.get(1).status);
		}
	}

	/**
	 * The 51斗地主 balance is fetched and shown, and 500 coins take 50 元宝 from it at once;
	 * WeChat (the default) makes an order that stays unpaid, as WeChat is not installed.
	 */
	@Test
	public void gameIngotsAndWechat() {
		UserRec u = loginAs(2);
		RechargeChannelActivity a = recharge("20");
		type(a, R.id.amount, "500");
		a.findViewById(R.id.btn_submit).performClick();
		Store s = backend.store();
		waitUntil(() -> s.recharges.size() == 1);
		a.findViewById(R.id.ddz_btn).performClick();
		assertEquals("50.0", text(a, R.id.money).getText().toString());
		assertEquals("充值成功", clickForToast(a, R.id.btn_submit));
		assertEquals("250", text(a, R.id.ddz_balance).getText().toString());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("520", shadowOf(a).getResultIntent().getStringExtra("wealthval"));
		synchronized (s) {
			assertEquals("wechat", s.recharges.get(1).channel);
			assertEquals("0", s.recharges.get(1).status);
			assertEquals("51ddz", s.recharges.get(2).channel);
			assertEquals(0, new BigDecimal(520).compareTo(u.balance));
			assertEquals(0, new BigDecimal(250).compareTo(u.coopMoney));
		}
	}

	/** Too small an amount, and more coins than the game's 元宝 cover, are refused on the screen. */
	@Test
	public void amountsRefused() {
		loginAs(2);
		RechargeChannelActivity a = recharge("20");
		type(a, R.id.amount, "300");
		assertEquals("输入的数值必须大于500", clickForToast(a, R.id.btn_submit));
		a.findViewById(R.id.ddz_btn).performClick();
		type(a, R.id.amount, "3010");
		assertEquals("输入的曝光币大于实际游戏元宝数", clickForToast(a, R.id.btn_submit));
		assertEquals(0, backend.store().recharges.size());
	}

	/** The recharge screen as the wallet opens it, once the game balance is shown. */
	private RechargeChannelActivity recharge(String wealth) {
		RechargeChannelActivity a = start(RechargeChannelActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RechargeChannelActivity.class).putExtra("wealthval", wealth));
		waitUntil(() -> "300".equals(text(a, R.id.ddz_balance).getText().toString()));
		return a;
	}

	/** A form POST to the backend, as the pay provider's server makes it. */
	private void post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		c.getResponseCode();
	}
}
