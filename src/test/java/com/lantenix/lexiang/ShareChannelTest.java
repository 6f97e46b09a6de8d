/*
 * Binds a WeChat account as a share channel, opens its details, submits a grade verification and
 * unbinds it, with the backend's OAuth grant table seeded in place of WeChat's authorization. The
 * first test starts ShareChannelActivity with the intent WeChat's return would carry, follows the
 * screen's restart, and checks the channel record after each step. The second shows that without
 * WeChat or Weibo installed, both binding attempts end in a toast and no channel is stored.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lantenix.lexiang.usercontroler.MySecurityActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.ChannelApi;
import backend.ChannelRec;
import backend.OauthRec;
import backend.Store;

/** Share channels: binding WeChat/Weibo, the channel's details, grade verification, unbinding. */
public class ShareChannelTest extends UserScreenTestBase {

	@Test
	public void aWechatAccountIsBoundVerifiedAndUnbound() {
		loginAs(2);
		Store s = backend.store();
		synchronized (s) {
			// What WeChat hands out when the user authorizes the app.
			OauthRec grant = new OauthRec();
			// The code put in the return intent below is the same string, so the backend can find
			// this grant and take its openid and nickname from it.
			grant.site = ChannelRec.WECHAT;
			grant.code = "wx-auth-code-1";
			grant.openid = "o-wx-2";
			grant.nickname = "小乐的微信";
			ChannelApi.oauth(s).add(grant);
		}

		// WeChat's return to the channel screen carries the code.
		Intent back = new Intent(RuntimeEnvironment.getApplication(), ShareChannelActivity.class);
		back.putExtra("category", "wx").putExtra("notice", "微信授权成功").putExtra("code", "wx-auth-code-1");
		ShareChannelActivity bound = start(ShareChannelActivity.class, back);
		assertEquals("微信授权成功", waitForToast());

		// The screen comes back with the binding from /user/Bind/getGrade.
		Intent again = waitForStart(bound);
		// The screen restarts itself after binding; the test starts the new instance from the
		// intent it asked for.
		assertEquals(ShareChannelActivity.class.getName(), again.getComponent().getClassName());
		ShareChannelActivity channels = start(ShareChannelActivity.class, again);
		// The nickname comes from the seeded grant, which shows the binding was made from it.
		waitUntil(() -> text(channels, R.id.wxchannel_content).getText().toString().equals("小乐的微信"));
		assertEquals("已绑定", text(channels, R.id.weixin).getText().toString());
		assertEquals("未绑定", text(channels, R.id.weibo).getText().toString());

		// Its details: not verified yet, so the status button leads to the verification.
		waitForSessionName(); // the detail screen reads the user's name on opening
		ChannelDetailActivity detail = open(channels, R.id.wxarea, ChannelDetailActivity.class);
		assertEquals("解绑微信账户", text(detail, R.id.content_bar_title).getText().toString());
		assertEquals("未认证", text(detail, R.id.status_ch).getText().toString());
		detail.findViewById(R.id.status_btn).performClick();
		Intent verifyIntent = waitForStart(detail);
		GradeVertifyActivity verify = start(GradeVertifyActivity.class, verifyIntent);
		// The fan count 300 typed here is the value checked on the channel record afterwards.
		type(verify, R.id.grade_num, "300");
		assertEquals("提交成功,等待审核", clickForToast(verify, R.id.grade_submit));
		// receiveResult hands the verification screen's result back to the detail screen, which
		// then switches to the pending state.
		shadowOf(detail).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		// The button's background is checked by the drawable resource it was created from.
		assertEquals(R.drawable.daishenhe,
				shadowOf(detail.findViewById(R.id.status_btn).getBackground()).getCreatedFromResId());
		assertEquals("待审核", text(detail, R.id.status_ch).getText().toString());
		synchronized (s) {
			ChannelRec c = ChannelApi.binding(s, s.users.get(2), ChannelRec.WECHAT);
			// Status "0" is the pending state that the detail screen shows as 待审核.
			assertEquals("0", c.status);
			assertEquals(300, c.fansnum);
			assertEquals("o-wx-2", c.openid);
		}

		// Unbind.
		assertEquals("解绑微信账户成功", clickForToast(detail, R.id.channel_btn));
		// Unbinding returns to the channel list, and afterwards the store holds no WeChat binding
		// for user 2.
		assertEquals(ShareChannelActivity.class.getName(), waitForStart(detail).getComponent().getClassName());
		synchronized (s) {
			assertNull(ChannelApi.binding(s, s.users.get(2), ChannelRec.WECHAT));
		}
	}

	@Test
	public void bindingWithoutWechatOrWeiboInstalledTellsTheUser() {
		loginAs(2);
		MySecurityActivity security = start(MySecurityActivity.class);
		ShareChannelActivity channels = open(security, R.id.bind_area, ShareChannelActivity.class);
		waitUntil(() -> text(channels, R.id.weixin).getText().toString().equals("未绑定"));

		channels.findViewById(R.id.wxarea).performClick();
		// The binding tap first shows a confirmation; the toast only comes after it is accepted.
		confirmAlert();
		assertEquals("请先安装微信应用", waitForToast());
		// Clearing toasts here makes the next waitForToast read the Weibo attempt, not the WeChat
		// one.
		ShadowToast.reset();

		channels.findViewById(R.id.wbarea).performClick();
		confirmAlert();
		assertEquals("取消绑定", waitForToast());
		synchronized (backend.store()) {
			// Neither attempt stored a channel.
			assertEquals(0, ChannelApi.channels(backend.store()).size());
		}
	}
}
