/*
 * Drives the security page and its child screens under Robolectric against the in-process backend
 * store, checking both what each screen shows and what it writes to the user record. Each test
 * logs in or creates a user, opens MySecurityActivity, moves to a child screen, types into its
 * fields, taps a button and reads the toast. Every direct read or write of a store record is done
 * while holding the store's monitor. The failure tests end by asserting that the stored value is
 * still the old one.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.usercontroler.MySecurityActivity;
import com.lantenix.lexiang.usercontroler.UserBindMobileActivity;

import org.junit.Test;

import backend.UserRec;

/** The security page and the login password, pay password and mobile. */
public class SecurityTest extends UserScreenTestBase {

	@Test
	public void securityPageShowsTheUsersDataAndOpensItsScreens() {
		// The mail, WeChat account and pay password are set on the record before the screen opens,
		// so the page has to render them from the backend.
		UserRec u = loginAs(2);
		synchronized (backend.store()) {
			u.mail = "xiaole@example.com";
			u.wxaccount = "xiaole_wx";
			u.payPassword = "246810";
		}
		MySecurityActivity security = open(userTab(u), R.id.user_security, MySecurityActivity.class);

		// User 2 already has a verified mobile, so the row reads 已认证 and has no click listener: a
		// verified number cannot be re-bound from this page.
		assertEquals("已认证", text(security, R.id.tele).getText().toString());
		assertFalse(security.findViewById(R.id.tele_area).hasOnClickListeners());
		assertEquals("xiaole@example.com", text(security, R.id.mail).getText().toString());
		assertEquals("xiaole_wx", text(security, R.id.wxaccount).getText().toString());
		// The flag is "yes" only because a pay password was stored at the start of this test; the
		// no-pay-password case is covered by settingAPayPasswordReturnsToTheSecurityPage.
		assertEquals("yes", started(security, R.id.changepaypwd, ChangePayPwdActivity.class).getStringExtra("haspaypwd"));
		// The mail row opens the generic edit screen with the field's category and its current
		// value as extras.
		Intent mail = started(security, R.id.mail_area, UserNormalEditActivity.class);
		assertEquals("mail", mail.getStringExtra("category"));
		assertEquals("xiaole@example.com", mail.getStringExtra("categoryval"));
	}

	@Test
	public void changingTheLoginPasswordLogsOut() {
		UserRec u = loginAs(2);
		MySecurityActivity security = start(MySecurityActivity.class);
		waitForSessionName();
		ChangePwdActivity change = open(security, R.id.changepwd, ChangePwdActivity.class);
		type(change, R.id.oldpwd, "123456");
		type(change, R.id.newpwd, "654321");
		type(change, R.id.rnewpwd, "654321");

		// A successful change shows the toast, starts the login screen, finishes itself and clears
		// the stored uid, which amounts to a logout.
		assertEquals("修改密码成功，请登录", clickForToast(change, R.id.btn_changepwd));
		assertEquals(LoginActivityNew.class.getName(), waitForStart(change).getComponent().getClassName());
		assertTrue(change.isFinishing());
		assertEquals("", MyApplication.getInstance().loadUserInfo().getuid());
		synchronized (backend.store()) {
			// "123456" is the password user 2 logs in with, typed as the old one above.
			assertEquals("654321", u.password);
		}
	}

	@Test
	public void aShortOrWrongOldLoginPasswordChangesNothing() {
		UserRec u = loginAs(2);
		MySecurityActivity security = start(MySecurityActivity.class);
		waitForSessionName();
		ChangePwdActivity change = open(security, R.id.changepwd, ChangePwdActivity.class);
		// Five characters are refused by the length rule, with the minimum being six.
		type(change, R.id.oldpwd, "12345");
		type(change, R.id.newpwd, "654321");
		type(change, R.id.rnewpwd, "654321");
		assertEquals("密码长度不能小于6位", clickForToast(change, R.id.btn_changepwd));

		type(change, R.id.oldpwd, "000000");
		// A six-digit but wrong old password: the check is only that no success toast appears, the
		// screen stays open, uid "2" is still stored and the password is still "123456".
		assertNotEquals("修改密码成功，请登录", clickForToast(change, R.id.btn_changepwd));
		assertFalse(change.isFinishing());
		assertEquals("2", MyApplication.getInstance().loadUserInfo().getuid());
		synchronized (backend.store()) {
			assertEquals("123456", u.password);
		}
	}

	@Test
	public void settingAPayPasswordReturnsToTheSecurityPage() {
		UserRec u = loginAs(2);
		MySecurityActivity security = start(MySecurityActivity.class);
		waitForSessionName();
		ChangePayPwdActivity pay = open(security, R.id.changepaypwd, ChangePayPwdActivity.class);
		// With no pay password yet, the old-password row is hidden and only the new one and its
		// repeat are asked for.
		assertEquals(View.GONE, pay.findViewById(R.id.oldpwd_area).getVisibility());
		type(pay, R.id.newpwd, "112233");
		type(pay, R.id.rnewpwd, "112233");

		assertEquals("修改成功", clickForToast(pay, R.id.btn_changepwd));
		// The result is passed back by hand so the security page reloads; opening the pay-password
		// screen again now carries haspaypwd "yes".
		returnResult(security, pay);
		assertEquals("yes", started(security, R.id.changepaypwd, ChangePayPwdActivity.class).getStringExtra("haspaypwd"));
		synchronized (backend.store()) {
			assertEquals("112233", u.payPassword);
		}
	}

	@Test
	public void aPayPasswordChangeNeedsTheRightOldOne() {
		UserRec u = loginAs(2);
		synchronized (backend.store()) {
			u.payPassword = "246810";
		}
		// The flag is passed in the start intent so the pay-password screen asks for the old
		// password.
		MySecurityActivity security = start(MySecurityActivity.class,
				new Intent(MyApplication.getInstance(), MySecurityActivity.class).putExtra("haspaypwd", "yes"));
		waitForSessionName();
		ChangePayPwdActivity pay = open(security, R.id.changepaypwd, ChangePayPwdActivity.class);
		type(pay, R.id.newpwd, "112233");
		type(pay, R.id.rnewpwd, "112233");
		// An empty old password is refused first; the wrong one, "135790" against the stored
		// "246810", gets its own message.
		assertEquals("旧支付密码不能为空", clickForToast(pay, R.id.btn_changepwd));

		type(pay, R.id.oldpwd, "135790");
		assertEquals("原支付密码错误", clickForToast(pay, R.id.btn_changepwd));
		assertFalse(pay.isFinishing());
		synchronized (backend.store()) {
			assertEquals("246810", u.payPassword);
		}
	}

	@Test
	public void verifyingTheMobileMarksItVerified() {
		// A fresh user has no mobile, so the page shows 未认证 and the row is clickable.
		UserRec u = newUser("新人");
		MySecurityActivity security = start(MySecurityActivity.class);
		assertEquals("未认证", text(security, R.id.tele).getText().toString());
		UserBindMobileActivity bind = open(security, R.id.tele_area, UserBindMobileActivity.class);
		type(bind, R.id.input_mobile, "13900000003");

		assertEquals("验证码已发送,请注意查收", clickForToast(bind, R.id.send_sms));
		Button send = (Button) bind.findViewById(R.id.send_sms);
		// After sending, the button counts down in seconds; 61 seconds of clock later it offers to
		// send again.
		assertTrue(send.getText().toString().endsWith("秒"));
		advance(61000);
		assertEquals("重新发送", send.getText().toString());
		synchronized (backend.store()) {
			// The code is read from the backend's last SMS to this number for the bindmobile
			// purpose.
			type(bind, R.id.input_code, backend.store().lastSms("13900000003", "bindmobile").code);
		}

		assertEquals("手机认证成功", clickForToast(bind, R.id.submit));
		returnResult(security, bind);
		assertEquals("已认证", text(security, R.id.tele).getText().toString());
		synchronized (backend.store()) {
			assertEquals("13900000003", u.mobile);
		}
	}

	@Test
	public void aBadMobileOrWrongCodeVerifiesNothing() {
		UserRec u = newUser("新人");
		MySecurityActivity security = start(MySecurityActivity.class);
		UserBindMobileActivity bind = open(security, R.id.tele_area, UserBindMobileActivity.class);
		// Seven digits are refused as a bad format before any SMS is sent.
		type(bind, R.id.input_mobile, "1390000");
		assertEquals("账号格式不正确", clickForToast(bind, R.id.send_sms));

		type(bind, R.id.input_mobile, "13900000003");
		type(bind, R.id.input_code, "000000");
		assertEquals("验证码错误", clickForToast(bind, R.id.submit));
		assertFalse(bind.isFinishing());
		synchronized (backend.store()) {
			// Neither failure stored a mobile, so the field stays empty.
			assertEquals("", u.mobile);
		}
	}
}
