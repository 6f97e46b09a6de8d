/*
 * Drives the launcher screen through a first start, later starts with and without a splash ad, the
 * hall's tabs and back key, the one-time notice and the guest hall. firstStart runs the guide
 * pages to their end and is called by the later-start tests before they start WelcomeNewActivity
 * again. Timed steps advance the clock in milliseconds and check that no activity was started too
 * early.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lantenix.lexiang.commonlib.ui.MyLinearLayoutForListView;
import com.lantenix.lexiang.dialog.TipsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import backend.Config;

/** The first start, a later start with and without the splash ad, and the halls. */
public class StartTest extends AppTestBase {

	/** The first start through the guide pages; returns the hall it asks for. */
	private Intent firstStart() {
		// The welcome screen logs one "setup" entry; waiting for it means the first-start request
		// has finished before the guide is paged.
		WelcomeNewActivity welcome = start(WelcomeNewActivity.class);
		waitUntil(() -> backend.store().logs.count(l -> l.kind.equals("setup")) == 1);
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewpager);
		// The enter button only shows on the last guide page, so the pager is moved there
		// directly.
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		waitUntil(() -> welcome.findViewById(R.id.welcomebtn).getVisibility() == View.VISIBLE);
		welcome.findViewById(R.id.enter_button).performClick();
		return waitForStart(welcome);
	}

	@Test
	public void firstStartShowsTheGuideLogsTheSetupAndEntersTheHall() {
		Intent hall = firstStart();
		assertEquals(HallActivity.class.getName(), hall.getComponent().getClassName());
	}

	@Test
	public void laterStartWithoutAdEntersAfterTwoSecondsAndLogsTheLogin() {
		firstStart();
		loginAs(2);
		WelcomeNewActivity welcome = start(WelcomeNewActivity.class);
		// Nothing is started at 1500 ms, and the hall is started after 600 ms more: entry falls
		// between 1.5 and 2.1 seconds.
		advance(1500);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		advance(600);
		Intent hall = waitForStart(welcome);
		assertEquals(HallActivity.class.getName(), hall.getComponent().getClassName());
		// Exactly one login log for uid 2.
		waitUntil(() -> backend.store().logs.count(l -> l.kind.equals("login") && l.uid == 2) == 1);
	}

	@Test
	public void splashAdCountsDownAndSkips() {
		firstStart();
		Config.Ad ad = new Config.Ad();
		ad.imageurl = "/img/splash.png";
		ad.advurl = "https://www.example.com/ad";
		// The ad is placed in the config before the screen starts, so the screen finds it on
		// opening.
		backend.store().config.splashAd = ad;
		WelcomeNewActivity welcome = start(WelcomeNewActivity.class);
		waitUntil(() -> welcome.findViewById(R.id.txtdaojishi).getVisibility() == View.VISIBLE);
		// At 2500 ms nothing has started, later than the no-ad entry, so only the tap on the
		// countdown leads into the hall.
		advance(2500);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		welcome.findViewById(R.id.txtdaojishi).performClick();
		assertEquals(HallActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());
	}

	@Test
	public void hallListsTheBackendsTasksUnderFiveTabsAndExitsOnDoubleBack() {
		HallActivity hall = start(HallActivity.class);
		FragmentTabHost tabs = hall.getMainTabHost();
		assertEquals(5, tabs.getTabWidget().getTabCount());
		MyLinearLayoutForListView list = (MyLinearLayoutForListView) hall.findViewById(R.id.joblist_listview);
		// The home list has one row per backend task.
		waitUntil(() -> list.getChildCount() == backend.store().tasks.size());
		hall.findViewById(R.id.item_btn_publish).performClick();
		// The publish button switches to the tab at index 2.
		assertEquals(2, tabs.getCurrentTab());
		// The first back press only warns; the second finishes the hall.
		hall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", waitForToast());
		hall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hall.isFinishing());
	}

	@Test
	public void signedInHomeShowsTheNoticeOnce() {
		loginAs(2);
		start(HallActivity.class);
		// Dialogs are filtered to the notice type, and the body must match the configured notice
		// text.
		waitUntil(() -> notices().size() == 1);
		TextView body = (TextView) notices().get(0).findViewById(R.id.dialog_message_body);
		assertEquals(backend.store().config.notice.text, body.getText().toString());

		// Clearing the shown dialogs lets the second hall be counted on its own.
		ShadowDialog.reset();
		HallActivity again = start(HallActivity.class);
		MyLinearLayoutForListView list = (MyLinearLayoutForListView) again.findViewById(R.id.joblist_listview);
		// Waiting for the list to fill gives the second hall time to show a notice if it would;
		// none may appear.
		waitUntil(() -> list.getChildCount() > 0);
		assertEquals(0, notices().size());
	}

	/**
	 * Shown dialogs kept only where they are TipsDialog instances, the type the notice uses.
	 */
	private static List<Dialog> notices() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TipsDialog).collect(Collectors.toList());
	}

	@Test
	public void guestHallOpensTheWalletAndSendsTheUserTabToLogin() {
		LoginActivityNew login = start(LoginActivityNew.class);
		login.findViewById(R.id.btn_guestlogin).performClick();
		Intent guest = waitForStart(login);
		GuestHallActivity hall = Robolectric.buildActivity(GuestHallActivity.class, guest).setup().get();
		FragmentTabHost tabs = hall.getTabHost();
		// Tab 1 in the guest hall starts the wallet screen.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals(MyRichesActivity.class.getName(), waitForStart(hall).getComponent().getClassName());
		// Selecting tab 4 sends a guest to the login screen.
		tabs.setCurrentTab(4);
		waitUntil(() -> true);
		Intent toLogin = waitForStart(hall);
		assertEquals(LoginActivityNew.class.getName(), toLogin.getComponent().getClassName());
		// Back on the login screen leaves the app: the guest hall closes too.
		LoginActivityNew again = Robolectric.buildActivity(LoginActivityNew.class, toLogin).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on that login screen also finishes the guest hall behind it.
		waitUntil(hall::isFinishing);
	}
}
