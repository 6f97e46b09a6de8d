/*
 * Checks the invitation screens for user 2, who invited three seeded users. invited() and
 * commission() write those users and their commission awards straight into the store, and
 * openInvitation() logs in and opens the invitation screen. Each test then compares labels and
 * list rows with values worked out from those records. The last test breaks the session first and
 * expects both apprentice lists to end in the "no data" state with the loading dialog closed.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lantenix.lexiang.usercontroler.UserRegShareActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.AwardRec;
import backend.Store;
import backend.UserRec;

/** Invitations ("我" → 我的邀请码): level, SMS share, help table, apprentices and their income. */
public class InviteTest extends AppTestBase {

	/**
	 * User 2 invited three users (LV2 needs 3); the first brought 1.5 coins of commission today,
	 * the second 2 coins two days ago.
	 */
	private UserRec[] invited() {
		Store s = backend.store();
		UserRec[] kids = new UserRec[3];
		for (int i = 0; i < 3; i++) {
			UserRec c = new UserRec();
			// Mobile numbers differ only in the last digit, so the three users are distinct.
			c.mobile = "1390000000" + i;
			c.uname = "徒弟" + (char) ('A' + i);
			c.sex = "男";
			c.parent = 2;
			// Registration ages fall as i rises: kid 0 registered 3 days ago, kid 1 two days ago,
			// kid 2 one day ago, so kid 2 is the newest under the time sort.
			c.regTime = s.now() - (3 - i) * 86400_000L;
			// The record returned by add is kept because its id becomes the commission's childUid.
			kids[i] = s.users.add(c);
		}
		// Today's income is kid 0's 1.5 alone; the total adds kid 1's 2 from two days back for
		// 3.5; kid 2 brings nothing.
		commission(kids[0], "1.5", 0);
		commission(kids[1], "2", 2 * 86400_000L);
		return kids;
	}

	private void commission(UserRec child, String amount, long age) {
		AwardRec a = new AwardRec();
		a.uid = 2;
		a.childUid = child.id;
		a.tid = 1;
		a.award = new BigDecimal(amount);
		// age is in milliseconds back from the store's current time; 0 dates the award now.
		a.addTime = backend.store().now() - age;
		backend.store().awards.add(a);
	}

	private UserRegShareActivity openInvitation() {
		loginAs(2);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserRegShareActivity.class);
		// The rank extra says 1 while the test expects LV2, so the level shown must come from the
		// store.
		i.putExtra("rank", "1");
		i.putExtra("face", "");
		return start(UserRegShareActivity.class, i);
	}

	/** Code, level and incomes come from the store; SMS share carries the invite code; help lists the levels. */
	@Test
	public void levelAndSmsShareAndHelp() {
		invited();
		UserRegShareActivity a = openInvitation();
		waitUntil(() -> "LV2".contentEquals(text(a, R.id.lbl_userrank).getText()));
		// The invite code shown is user 2's id.
		assertEquals("2", text(a, R.id.textCode).getText().toString());
		// Three apprentices against the 10 that LV3 needs leave 7.
		assertEquals("距离LV3还差7名徒弟", text(a, R.id.lbl_levelintro).getText().toString());
		assertEquals("1.5", text(a, R.id.jinrishou).getText().toString());
		assertEquals("3.5", text(a, R.id.zongrishou).getText().toString());
		assertEquals("3", text(a, R.id.wodetudi).getText().toString());

		a.findViewById(R.id.usersharebtn).performClick();
		// The share options open as a popup window, so its buttons are found through the latest
		// popup rather than the activity's views.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.smssharebth).performClick();
		Intent sms = waitForStart(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("邀请码2"));
		// The SMS body must carry both the invite code and the test backend's download address.
		assertTrue(sms.getStringExtra("sms_body").contains(backend.url() + "/download/"));

		a.findViewById(R.id.ll_invithelp).performClick();
		Activity help = start(UserInviteHelpActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("LV2", text(help, R.id.curruserrank).getText().toString());
		ViewGroup rows = (ViewGroup) help.findViewById(R.id.ll_helpitem);
		// The help table fills after the screen opens and must reach ten rows.
		waitUntil(() -> rows.getChildCount() == 10);
	}

	/** 我的徒弟 lists the invited users (newest first after 按时间); today's and total income list who brought it. */
	@Test
	public void apprenticesAndTheirIncome() {
		UserRec[] kids = invited();
		UserRegShareActivity a = openInvitation();

		a.findViewById(R.id.ll_wodetudi).performClick();
		Activity children = start(UserChildrenActivity.class, shadowOf(a).getNextStartedActivity());
		ListView list = (ListView) children.findViewById(R.id.children_listview);
		// Before 按时间 is tapped, kids[0], the oldest registration, is the first row.
		waitUntil(() -> list.getChildCount() == 3);
		assertEquals(kids[0].uname, text(list.getChildAt(0), R.id.childuname));
		children.findViewById(R.id.timesort).performClick();
		waitUntil(() -> list.getChildCount() == 3 && kids[2].uname.equals(text(list.getChildAt(0), R.id.childuname)));

		a.findViewById(R.id.ll_jinrishouyi).performClick();
		Activity today = start(UserChildrenIncomeActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("今日收益", text(today, R.id.content_bar_title).getText().toString());
		ListView todayList = (ListView) today.findViewById(R.id.income_listview);
		waitUntil(() -> todayList.getChildCount() == 1);
		// Only kid 0's 1.5 falls on today.
		assertEquals("1.5", text(todayList.getChildAt(0), R.id.childpoint));

		a.findViewById(R.id.ll_zongshouyi).performClick();
		Activity total = start(UserChildrenIncomeActivity.class, shadowOf(a).getNextStartedActivity());
		// Sorting by income puts kid 1's 2 above kid 0's 1.5.
		total.findViewById(R.id.shouyisort).performClick();
		ListView totalList = (ListView) total.findViewById(R.id.income_listview);
		waitUntil(() -> totalList.getChildCount() == 2 && "2".equals(text(totalList.getChildAt(0), R.id.childpoint)));
		assertEquals(kids[1].uname, text(totalList.getChildAt(0), R.id.childuname));
	}

	/** A session ended elsewhere: both lists say so, show "no data" and take the loading dialog down. */
	@Test
	public void staleSessionClosesTheLoadingDialog() {
		loginAs(2);
		// Changed before either screen opens, so each screen's first request meets the mismatched
		// session code.
		backend.store().users.get(2).scode = "loggedInElsewhere";
		for (Class<? extends Activity> screen : java.util.List.of(UserChildrenActivity.class, UserChildrenIncomeActivity.class)) {
			ShadowToast.reset();
			Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
			// Both screens get the same day extra.
			i.putExtra("day", "1");
			Activity s = start(screen, i);
			waitUntil(() -> s.findViewById(R.id.nodata_div).getVisibility() == View.VISIBLE);
			assertEquals("登录已失效，请重新登录", waitForToast());
			// The latest dialog is taken to be the loading dialog the screen opened.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
