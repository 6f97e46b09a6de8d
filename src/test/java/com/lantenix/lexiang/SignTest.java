/*
 * Checks where each tile of the MakeMoneyActivity hub leads and the daily sign-in: one sign-in
 * stores a sign record and changes the balance, and later screens the same day show the signed
 * state with the button closed.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lantenix.lexiang.usercontroler.BuyScratchcardActivity;
import com.lantenix.lexiang.usercontroler.MakeMoneyActivity;
import com.lantenix.lexiang.usercontroler.MyScratchardActivity;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.UserRec;

/** The daily sign-in (SignActivity) from the MakeMoneyActivity hub. */
public class SignTest extends AppTestBase {

	/**
	 * Taps a tile and returns the class name of the activity the hub asked to start;
	 * getNextStartedActivity consumes that intent, so each call sees only its own tap.
	 */
	private String opened(MakeMoneyActivity hub, int tile) {
		hub.findViewById(tile).performClick();
		return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signOnceADayFromTheHub() {
		UserRec user = loginAs(2);
		MakeMoneyActivity hub = start(MakeMoneyActivity.class);
		assertEquals(BuyScratchcardActivity.class.getName(), opened(hub, R.id.buycard));
		assertEquals(MyScratchardActivity.class.getName(), opened(hub, R.id.mycard));
		hub.findViewById(R.id.viewvideo).performClick();
		assertEquals("敬请期待...", waitForToast());
		assertEquals(SignActivity.class.getName(), opened(hub, R.id.usersign));

		SignActivity sign = start(SignActivity.class);
		// Tapping before the listener is set and the user's name has loaded would do nothing.
		waitUntil(() -> sign.findViewById(R.id.sign_btn).hasOnClickListeners()
				&& "小乐".equals(text(sign, R.id.username).getText().toString()));
		sign.findViewById(R.id.sign_btn).performClick();
		waitUntil(() -> sign.findViewById(R.id.signed_area).getVisibility() == View.VISIBLE);
		assertEquals("+1", text(sign, R.id.text_date).getText().toString());
		assertEquals("已开启", text(sign, R.id.sign_btn).getText().toString());
		// BigDecimal equals also compares scale, so the balance has to be exactly 21 with no
		// fraction digits.
		assertEquals(new BigDecimal(21), user.balance);

		// later the same day: both screens say so, and the button stays closed
		SignActivity again = start(SignActivity.class);
		// The date is formatted as the screen shows it, for example 2024/05/01 followed by the
		// coin text.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		waitUntil(() -> (today + ",已获1曝光币").equals(text(again, R.id.text_date1).getText().toString()));
		assertEquals(false, again.findViewById(R.id.sign_btn).hasOnClickListeners());
		MakeMoneyActivity hub2 = start(MakeMoneyActivity.class);
		waitUntil(() -> "今日已签到，获得1曝光币".equals(text(hub2, R.id.usersigntip).getText().toString()));
		// Exactly one sign record exists, so the second visit did not sign again.
		assertEquals(1, backend.store().signs.size());
	}
}
