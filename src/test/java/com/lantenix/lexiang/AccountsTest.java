/*
 * Drives the account screens with clicks and typed text, then checks the outcome three ways: the
 * toast shown, the next activity started, and the state kept by the backend store and by
 * MyApplication's saved user info. Codes the app would get as a picture or by SMS are read back
 * from the store under its lock, and one SMS is delivered as a broadcast PDU built by smsPdu.
 * smsReceivers counts the registered SMSBroadcastReceivers so the forgotten-password screen's
 * register and unregister can be checked.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.util.SMSBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import backend.AwardRec;
import backend.Store;
import backend.UserRec;

/** Register, log in, log out, forgotten password, identity and profile. */
public class AccountsTest extends AppTestBase {

	@Test
	public void registerLogsInAndOpensProfile() {
		LoginActivityNew login = start(LoginActivityNew.class);
		login.findViewById(R.id.btn_regist).performClick();
		// The register screen is started from the intent the login button produced, so it gets
		// exactly the extras LoginActivityNew sent.
		Activity register = start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		register.findViewById(R.id.text_protocal).performClick();
		assertEquals(LxProtocal.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

		type(register, R.id.input_useraccount, "13900000009");
		// pictureCode loads the captcha image first, then the text the store kept for this mobile
		// is typed back.
		type(register, R.id.input_piccode, pictureCode(register, "13900000009"));
		assertEquals("验证码已发送,请注意查收", clickForToast(register, R.id.send_sms));
		String sms;
		synchronized (backend.store()) {
			// The SMS code is read from the store's last register message for this mobile.
			sms = backend.store().lastSms("13900000009", "register").code;
		}
		type(register, R.id.input_code, sms);
		type(register, R.id.input_psw, "secret9");
		// Parent code 1 is checked below as the new user's parent.
		type(register, R.id.input_parentcode, "1");
		register.findViewById(R.id.btn_regist).performClick();

		// Registration answers over HTTP, so the next activity is waited for; identify is read
		// with a default of 0 so a missing extra does not pass as 1.
		Intent next = waitForStart(register);
		assertEquals(PersonalInformation.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("identify", 0));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		synchronized (backend.store()) {
			UserRec u = backend.store().userByMobile("13900000009");
			assertEquals("secret9", u.password);
			assertEquals(1, u.parent);
			// The app keeps the new uid and scode locally, the same values the store assigned.
			UserInfoModel stored = MyApplication.getInstance().loadUserInfo();
			assertEquals(u.uid(), stored.getuid());
			assertEquals(u.scode, stored.getScode());
		}
	}

	@Test
	public void registerChecksItsFields() {
		Activity register = start(RegisterActivity.class);
		// Ten digits, one short of the eleven in the other numbers, so even the picture code
		// request is refused.
		type(register, R.id.input_useraccount, "1390000000");
		assertEquals("手机号码不正确，请提供正确的手机号码", clickForToast(register, R.id.send_piccode));
		// Each click reports the first rule that fails, so the fields are filled one at a time and
		// each toast is checked in turn.
		type(register, R.id.input_useraccount, "13800000002");
		assertEquals("图片验证码不能为空", clickForToast(register, R.id.send_sms));
		type(register, R.id.input_piccode, "123");
		assertEquals("图片验证码错误", clickForToast(register, R.id.send_sms));
		type(register, R.id.input_piccode, "1234");
		// This is seed user 2's mobile, so the SMS is refused as already registered.
		assertEquals("该手机号已注册", clickForToast(register, R.id.send_sms));
		assertEquals("验证码不能为空", clickForToast(register, R.id.btn_regist));
		type(register, R.id.input_code, "1234");
		// Five characters, one below the six-character minimum the toast gives.
		type(register, R.id.input_psw, "12345");
		assertEquals("密码长度不能小于6位", clickForToast(register, R.id.btn_regist));

		// The picture code cannot be loaded: the failure is shown (L103).
		HttpHelper.theurlnew = "http://127.0.0.1:1";
		// Only checks that some toast appears, not its wording.
		assertTrue(clickForToast(register, R.id.send_piccode).length() > 0);
	}

	@Test
	public void loginStoresUserAndOpensHall() {
		LoginActivityNew login = start(LoginActivityNew.class);
		type(login, R.id.input_useraccount, "13800000002");
		type(login, R.id.input_psw, "wrong-password");
		// emptybtn clears the password field, checked before the right password is typed.
		login.findViewById(R.id.emptybtn).performClick();
		assertEquals("", text(login, R.id.input_psw).getText().toString());
		type(login, R.id.input_psw, "1234567");
		assertEquals("密码错误", clickForToast(login, R.id.btn_login));

		type(login, R.id.input_psw, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// A successful login starts HallActivity and stores uid 2 with the store's scode for that
		// user.
		assertEquals(HallActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		UserInfoModel stored = MyApplication.getInstance().loadUserInfo();
		assertEquals("2", stored.getuid());
		synchronized (backend.store()) {
			assertEquals(backend.store().users.get(2).scode, stored.getScode());
		}
	}

	@Test
	public void loginChecksItsFieldsAndWechatIsMissing() {
		LoginActivityNew login = start(LoginActivityNew.class);
		type(login, R.id.input_useraccount, "2380000000");
		assertEquals("账号格式不正确", clickForToast(login, R.id.btn_login));
		type(login, R.id.input_useraccount, "13800000002");
		type(login, R.id.input_psw, "12345");
		assertEquals("密码长度不能小于6位", clickForToast(login, R.id.btn_login));
		// The test environment has no WeChat installed, so the WeChat button only toasts.
		assertEquals("请先安装微信应用", clickForToast(login, R.id.btn_wxlogin));
	}

	@Test
	public void logoutClearsUserAndGatesSendToLogin() {
		loginAs(2);
		HallActivity hall = start(HallActivity.class);
		hall.getMainTabHost().setCurrentTab(4);
		// The logout button exists only once the fifth tab's content is built, so it is waited
		// for.
		waitUntil(() -> hall.findViewById(R.id.user_logout) != null);
		hall.findViewById(R.id.user_logout).performClick();
		assertEquals(LoginActivityNew.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
		assertTrue(hall.isFinishing());
		// Logout leaves an empty uid, which makes a gated screen such as UserDetailActivity start
		// the login screen at once.
		assertEquals("", MyApplication.getInstance().loadUserInfo().getuid());
		Activity gated = start(UserDetailActivity.class);
		assertEquals(LoginActivityNew.class.getName(), shadowOf(gated).getNextStartedActivity().getComponent().getClassName());

		loginAs(2);
		Activity detail = start(UserDetailActivity.class);
		detail.findViewById(R.id.loginout).performClick();
		// The detail screen's logout asks first, so the dialog's positive button must be pressed
		// before the login screen starts.
		confirmAlert();
		assertEquals(LoginActivityNew.class.getName(), waitForStart(detail).getComponent().getClassName());
		assertEquals("", MyApplication.getInstance().loadUserInfo().getuid());
	}

	@Test
	public void forgottenPasswordSetsNewOne() throws Exception {
		loginAs(2);
		LoginActivityNew login = start(LoginActivityNew.class);
		login.findViewById(R.id.btn_forget).performClick();
		// Built with a controller rather than start so the activity can be paused, stopped,
		// restarted and later destroyed, checking that its SMS receiver is registered once across
		// a restart and removed on destroy.
		ActivityController<ForgetPasswordActivity> forgetting = Robolectric.buildActivity(ForgetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		forgetting.pause().stop().restart().resume();
		assertEquals(1, smsReceivers());
		Activity forget = forgetting.get();
		type(forget, R.id.input_useraccount, "13800000002");
		type(forget, R.id.input_piccode, pictureCode(forget, "13800000002"));
		assertEquals("验证码已发送,请注意查收", clickForToast(forget, R.id.send_sms));
		String sms;
		synchronized (backend.store()) {
			sms = backend.store().lastSms("13800000002", "findpwd").code;
		}
		// The SMS arrives as the system broadcast with one pdu; the screen's receiver fills
		// input_code, which the test waits to equal the code.
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		received.putExtra("pdus", new Object[] { smsPdu(Store.smsText(sms)) });
		RuntimeEnvironment.getApplication().sendBroadcast(received);
		waitUntil(() -> text(forget, R.id.input_code).getText().toString().equals(sms));
		forget.findViewById(R.id.submit).performClick();

		Intent next = waitForStart(forget);
		assertEquals("2", next.getStringExtra("uid"));
		forgetting.pause().stop().destroy();
		assertEquals(0, smsReceivers());
		Activity reset = start(ResetPasswordActivity.class, next);
		type(reset, R.id.input_psw, "newpass7");
		type(reset, R.id.input_rpsw, "newpass7");
		reset.findViewById(R.id.submit).performClick();
		assertEquals(LoginActivityNew.class.getName(), waitForStart(reset).getComponent().getClassName());
		assertEquals("重置密码成功，请登录", ShadowToast.getTextOfLatestToast());
		// Resetting the password also clears the stored user, so the user must log in again.
		assertEquals("", MyApplication.getInstance().loadUserInfo().getuid());

		LoginActivityNew again = start(LoginActivityNew.class);
		type(again, R.id.input_useraccount, "13800000002");
		type(again, R.id.input_psw, "123456");
		// The old password 123456 no longer works after the reset, and the new one does.
		assertEquals("密码错误", clickForToast(again, R.id.btn_login));
		type(again, R.id.input_psw, "newpass7");
		assertEquals("登录成功", clickForToast(again, R.id.btn_login));
	}

	@Test
	public void forgottenPasswordChecksItsFields() {
		Activity forget = start(ForgetPasswordActivity.class);
		type(forget, R.id.input_useraccount, "13800000002");
		assertEquals("验证码不能为空", clickForToast(forget, R.id.submit));
		type(forget, R.id.input_piccode, "0000");
		assertEquals("图片验证码错误", clickForToast(forget, R.id.send_sms));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class);
		// Opened directly with uid 2 and a tcode of x; only the password mismatch is checked.
		Activity reset = start(ResetPasswordActivity.class, intent.putExtra("uid", "2").putExtra("tcode", "x"));
		type(reset, R.id.input_psw, "newpass7");
		type(reset, R.id.input_rpsw, "newpass8");
		assertEquals("两次密码不一致", clickForToast(reset, R.id.submit));
	}

	@Test
	public void identityThenPersonalInformationSaved() {
		synchronized (backend.store()) {
			// mtype 0 makes the hall start IdentitySelection right after login; an award row for
			// uid 2 is also stored.
			backend.store().users.get(2).mtype = "0";
			backend.store().awards.add(new AwardRec()).uid = 2;
		}
		LoginActivityNew login = start(LoginActivityNew.class);
		type(login, R.id.input_useraccount, "13800000002");
		type(login, R.id.input_psw, "123456");
		login.findViewById(R.id.btn_login).performClick();
		HallActivity hall = start(HallActivity.class, waitForStart(login));
		Intent toIdentity = shadowOf(hall).getNextStartedActivity();
		assertEquals(IdentitySelection.class.getName(), toIdentity.getComponent().getClassName());
		// the message count answers (the wallet dot) while the home has no views to fill
		View walletDot = hall.getMainTabHost().getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_point);
		waitUntil(() -> walletDot.getVisibility() == View.VISIBLE);
		Activity identity = start(IdentitySelection.class, toIdentity);
		Activity info = start(PersonalInformation.class, shadowOf(identity).getNextStartedActivity());

		// The form reports the first missing field: nickname, then sex.
		assertEquals("昵称不能为空", clickForToast(info, R.id.info_submit));
		type(info, R.id.info_uname, "乐乐2");
		assertEquals("请选择性别", clickForToast(info, R.id.info_submit));
		info.findViewById(R.id.info_sex_female).performClick();
		assertEquals("资料已保存", clickForToast(info, R.id.info_submit));
		HallActivity home = start(HallActivity.class, shadowOf(info).getNextStartedActivity());
		waitUntil(() -> ((ViewGroup) home.findViewById(R.id.joblist_listview)).getChildCount() > 0);
		// Saving the profile moves mtype from 0 to 1, both in the app's saved user and in the
		// store.
		assertEquals("1", MyApplication.getInstance().loadUserInfo().getMtype());
		synchronized (backend.store()) {
			UserRec u = backend.store().users.get(2);
			assertEquals("乐乐2", u.uname);
			assertEquals("女", u.sex);
			assertEquals("1", u.mtype);
		}
	}

	/**
	 * Clicks send_piccode, waits for the image to load, then returns the captcha the store saved
	 * for this mobile.
	 */
	private String pictureCode(Activity a, String mobile) {
		ImageView picture = (ImageView) a.findViewById(R.id.code_pic);
		a.findViewById(R.id.send_piccode).performClick();
		waitUntil(() -> picture.getDrawable() != null);
		synchronized (backend.store()) {
			return backend.store().captchas.get(mobile);
		}
	}

	private static int smsReceivers() {
		int n = 0;
		// Only SMSBroadcastReceiver instances among all registered receivers are counted.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			BroadcastReceiver r = w.getBroadcastReceiver();
			n += r instanceof SMSBroadcastReceiver ? 1 : 0;
		}
		return n;
	}

	/** A GSM SMS-DELIVER PDU from 10690000 carrying text in UCS-2. */
	private static byte[] smsPdu(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The fixed header bytes end with the body's byte count as a single byte, followed by the
		// UTF-16BE body.
		pdu.writeBytes(new byte[] { 0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
				0x42, 0x10, 0x51, 0x21, 0x03, 0x54, 0x00, (byte) body.length });
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}
}
