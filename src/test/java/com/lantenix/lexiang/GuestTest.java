/*
 * Drives the guest's home, its task list and the guest task page through the test backend. The
 * first test walks the hall page by page and by tag, then follows the search, city-picker and
 * sign-in buttons. The other tests check the location prompt, a script upload by a signed-in user,
 * and that a guest's join on the task page goes to sign-in without creating an order.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A guest's home (GuestHallActivity, GuestFragmentHome) and task page (GuestTaskInfoActivity). */
public class GuestTest extends TaskTestBase {

	/**
	 * The hall's task list; looked up again on each call, since its rows and adapter are replaced
	 * as pages load.
	 */
	private static ListView list(GuestHallActivity hall) {
		return (ListView) hall.findViewById(R.id.guest_joblist_listview);
	}

	@Test
	public void guestHomePagesFiltersAndOpensATask() {
		locateAt("38.04", "114.51", "石家庄市");
		// Eleven tasks under the 生活 tag; the counts below imply the store already holds three
		// other tasks, one of them also under 生活.
		for (int i = 1; i <= 11; i++) {
			addTask("周末生活打卡第" + i + "期", "1", "生活");
		}
		LoginActivityNew login = start(LoginActivityNew.class);
		login.findViewById(R.id.btn_guestlogin).performClick();
		GuestHallActivity hall = Robolectric.buildActivity(GuestHallActivity.class, waitForStart(login)).setup().get();
		// The first page holds ten rows.
		waitUntil(() -> rows(list(hall)) == 10);
		waitUntil(() -> text(hall, R.id.notice_text).getText().toString().startsWith("欢迎来到乐享"));
		waitUntil(() -> "石家...".equals(text(hall, R.id.content_bar_backright).getText().toString()));

		MyScrollView scroll = (MyScrollView) hall.findViewById(R.id.home_scroll);
		scrollToBottom(scroll);
		// Scrolling to the bottom loads the next page: 10 + 4 = 14, the eleven added plus the
		// store's three.
		waitUntil(() -> rows(list(hall)) == 14);
		scroll.scrollTo(0, 0); // back up to the tag bar

		LinearLayout tags = (LinearLayout) hall.findViewById(R.id.taglinear);
		waitUntil(() -> tags.getChildCount() == 5);
		tags.getChildAt(3).performClick(); // 生活: 12 tasks, the next page keeps the tag
		waitUntil(() -> rows(list(hall)) == 10);
		scrollToBottom(scroll);
		// 生活 has 12 tasks, so the second page adds only two rows.
		waitUntil(() -> rows(list(hall)) == 12);
		scroll.scrollTo(0, 0);
		tags.getChildAt(2).performClick(); // 美食
		waitUntil(() -> rows(list(hall)) == 1);
		// pull to refresh keeps the tag
		ListAdapter shown = list(hall).getAdapter();
		// The home fragment is found by its tag so its refresh handler can be called without a
		// pull gesture.
		GuestFragmentHome home = (GuestFragmentHome) hall.getSupportFragmentManager().findFragmentByTag("tab0");
		home.onRefresh((PullDownScrollView) hall.findViewById(R.id.refresh_root));
		advance(2100);
		// Waiting on a new adapter object means the single row from before the refresh cannot pass
		// the check.
		waitUntil(() -> list(hall).getAdapter() != shown);
		assertEquals(1, rows(list(hall)));
		// Position 0 alone picks the task; no row view is passed.
		list(hall).performItemClick(null, 0, 0);
		Intent open = waitForStart(hall);
		assertEquals(GuestTaskInfoActivity.class.getName(), open.getComponent().getClassName());
		// The only 美食 task is the one with id 2.
		assertEquals("2", open.getStringExtra("taskid"));

		hall.findViewById(R.id.searchbth).performClick();
		assertEquals(SearchTaskActivity.class.getName(), waitForStart(hall).getComponent().getClassName());
		hall.findViewById(R.id.content_bar_down).performClick();
		Intent pick = shadowOf(hall).getNextStartedActivityForResult().intent;
		CityListActivity cities = start(CityListActivity.class, pick);
		cities.returnArea("北京");
		// The picker's result is handed back by hand, since the test starts both screens itself.
		shadowOf(hall).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("北京", text(hall, R.id.content_bar_backright).getText().toString());
		hall.findViewById(R.id.content_bar_right).performClick();
		assertEquals(LoginActivityNew.class.getName(), waitForStart(hall).getComponent().getClassName());
	}

	/** Location not yet allowed: the guest home asks for it and shows the fix's city once it is allowed. */
	@Test
	public void guestHomeShowsTheCityOnceLocationIsAllowed() {
		locateAt("38.04", "114.51", "石家庄市");
		denyLocation();
		GuestHallActivity hall = start(GuestHallActivity.class);
		// Allowing location in the prompt lets the fix's city reach the bar label.
		answerPrompt(hall, true);
		waitUntil(() -> "石家...".equals(text(hall, R.id.content_bar_backright).getText().toString()));
	}

	/** A signed-in user's upload from the page's script (off the main thread) offers the picture sources. */
	@Test
	public void uploadFromThePageScriptShowsTheChooser() throws Exception {
		loginAs(2);
		GuestTaskInfoActivity a = start(GuestTaskInfoActivity.class, taskIntent(GuestTaskInfoActivity.class, "2", "1"));
		// Called from a background thread, as a page script would be, so the chooser must be
		// posted to the main thread.
		callFromScript(bridge(a), "uploadClick");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void guestTaskPageReadsTheTaskAndSendsActionsToLogin() {
		GuestTaskInfoActivity a = start(GuestTaskInfoActivity.class, taskIntent(GuestTaskInfoActivity.class, "2", "1"));
		Object page = bridge(a);
		waitUntil(() -> call(page, "getTaskInfo").equals(
				"{\"alreadyjoin\":\"false\",\"canjoin\":\"true\",\"orderstatus\":\"\",\"tasktype\":\"1\"}"));
		call(page, "joinClick");
		assertEquals(LoginActivityNew.class.getName(), waitForStart(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The join only leads to sign-in; no order is stored for a guest.
		assertEquals(0, backend.store().orders.size());
	}
}
