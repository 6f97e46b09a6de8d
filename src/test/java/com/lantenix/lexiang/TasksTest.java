/*
 * Drives the logged-in hall's home tab, the city picker and the search screen against the
 * in-process backend, checking the rows, dots, slides, toasts and started intents they produce.
 * Each test seeds the backend store (tasks through addTask, awards, messages, slides), starts an
 * activity, then polls with waitUntil, since the screens fill in only after the backend answers.
 * The helper started clicks a view, drains the main looper and condenses the next started intent
 * into one string, so a single assertEquals checks the screen, task id and task type. The city
 * result is handed back by hand with receiveResult.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lantenix.lexiang.commonlib.ui.MyLinearLayoutForListView;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.AwardRec;
import backend.Config;
import backend.MessageRec;
import backend.TaskRec;
import backend.UserRec;

/** The home task list of the hall, and the search. */
public class TasksTest extends TaskTestBase {

	/**
	 * The home rows are children of this layout, so the tests count them with getChildCount rather
	 * than through an adapter.
	 */
	private static MyLinearLayoutForListView list(HallActivity hall) {
		return (MyLinearLayoutForListView) hall.findViewById(R.id.joblist_listview);
	}

	/**
	 * Gives null if the click started nothing; otherwise, for example, ".TaskInfoActivity 3 2",
	 * with "null" for each missing extra, as in ".RecommendAppActivity null null". The looper is
	 * idled first so click handlers that post their work still start the screen before the intent
	 * is read.
	 */
	private static String started(HallActivity hall, View clicked) {
		clicked.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(hall).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("taskid")
				+ " " + next.getStringExtra("tasktype");
	}

	@Test
	public void homePagesFiltersByTagAndKeywordAndOpensTheTask() {
		loginAs(2);
		// Eleven added tasks plus the three seeded ones make fourteen: the first page shows ten,
		// and scrolling to the bottom loads the last four, hence the counts 10 and 14 below.
		for (int i = 1; i <= 11; i++) {
			addTask("周末生活打卡第" + i + "期", "1", "生活");
		}
		HallActivity hall = start(HallActivity.class);
		MyLinearLayoutForListView list = list(hall);
		waitUntil(() -> list.getChildCount() == 10);
		MyScrollView scroll = (MyScrollView) hall.findViewById(R.id.home_scroll);
		scrollToBottom(scroll);
		waitUntil(() -> list.getChildCount() == 14);
		scroll.scrollTo(0, 0); // back up to the tag bar

		LinearLayout tags = (LinearLayout) hall.findViewById(R.id.taglinear);
		// Index 0 is a blank tag that clears the filter; index 2 selects a tag only one seeded
		// task carries.
		waitUntil(() -> tags.getChildCount() == 5);
		tags.getChildAt(2).performClick(); // 美食: the seed's poster task only
		waitUntil(() -> list.getChildCount() == 1);
		tags.getChildAt(0).performClick(); // the blank first tag: every task again
		waitUntil(() -> list.getChildCount() == 10);

		type(hall, R.id.search_text, "投票");
		hall.findViewById(R.id.searchbth).performClick();
		waitUntil(() -> list.getChildCount() == 1);
		// The one search hit is seeded task 3, which opens with task type 2.
		assertEquals(".TaskInfoActivity 3 2", started(hall, list.getChildAt(0)));
	}

	@Test
	public void homeEntriesOpenTheirScreensAndTheCityIsSaved() {
		UserRec user = loginAs(2);
		synchronized (backend.store()) {
			// add returns the stored record, so its uid is set in place; the award and the system
			// message are what light the wallet dot (tab 1) and the user dot (tab 4) below.
			backend.store().awards.add(new AwardRec()).uid = 2;
			backend.store().message(2, MessageRec.SYSTEM, "0", "通知", "欢迎");
		}
		HallActivity hall = start(HallActivity.class);
		waitUntil(() -> list(hall).getChildCount() == 3);
		View walletDot = hall.getMainTabHost().getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_point);
		View userDot = hall.getMainTabHost().getTabWidget().getChildTabViewAt(4).findViewById(R.id.tab_point);
		waitUntil(() -> walletDot.getVisibility() == View.VISIBLE && userDot.getVisibility() == View.VISIBLE);

		// the click task's share button joins it and hands out the link
		ShadowToast.reset();
		// The third home row is task 1; its share button joins the task, which must leave exactly
		// one order of user 2 on it and put the task's article link on the clipboard.
		list(hall).getChildAt(2).findViewById(R.id.btn_share).performClick();
		assertEquals("链接领取成功，转发获得点击即可后台查询收益", waitForToast());
		assertEquals(1, backend.store().orders.count(o -> o.uid == 2 && o.tid == 1));
		ClipboardManager clip = (ClipboardManager) hall.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("转发乐享活动文章，好友点击即得曝光币 https://www.example.com/article/1",
				clip.getPrimaryClip().getItemAt(0).getText().toString());

		// the slideshow: the first slide is task 1, the second a web page
		waitUntil(() -> hall.findViewById(R.id.viewPager) != null
				&& ((ViewPager) hall.findViewById(R.id.viewPager)).getChildCount() > 0);
		ViewPager slides = (ViewPager) hall.findViewById(R.id.viewPager);
		assertEquals(2, slides.getAdapter().getCount());
		// The first slide is task 1 and opens with task type 3.
		assertEquals(".TaskInfoActivity 1 3", started(hall, slides.getChildAt(0)));
		// pull to refresh: the slides and tasks again, with the ones added meanwhile, not twice over
		Config.Slide slide = new Config.Slide();
		slide.image = "/img/slide3.png?w=720&h=300";
		slide.webUrl = "https://www.example.com/summer";
		synchronized (backend.store()) {
			backend.store().config.slides.add(slide);
		}
		addTask("夏日生活打卡", "1");
		FragmentHome home = (FragmentHome) hall.getSupportFragmentManager().findFragmentByTag("tab0");
		// Called directly, as the pull-down gesture would, after a third slide and a fourth task
		// were added.
		home.onRefresh((PullDownScrollView) hall.findViewById(R.id.refresh_root));
		// The clock is advanced past the refresh's delay so that its reload runs.
		advance(2100);
		waitUntil(() -> slides.getAdapter().getCount() == 3 && list(hall).getChildCount() == 4);
		// A single child shows the refreshed slideshow replaced the old one instead of being added
		// beside it.
		assertEquals(1, ((ViewGroup) hall.findViewById(R.id.slideshowView)).getChildCount());
		// no home ad: the hub of ways to earn
		assertEquals(".usercontroler.MakeMoneyActivity null null", started(hall, hall.findViewById(R.id.homeadvimg)));
		assertEquals(".RecommendAppActivity null null", started(hall, hall.findViewById(R.id.txt_apptaskbtn)));
		hall.findViewById(R.id.message_div).performClick();
		Intent news = shadowOf(hall).getNextStartedActivity();
		assertEquals(MyNewsActivity.class.getName(), news.getComponent().getClassName());
		// syscount counts the one system message added above; taskcount is "0" as none were added.
		assertEquals("1", news.getStringExtra("syscount"));
		assertEquals("0", news.getStringExtra("taskcount"));

		hall.findViewById(R.id.area_div).performClick();
		// The picker is started for a result; the test launches it from the same intent and later
		// passes its result back with receiveResult, since the two activities are not linked by
		// the framework here.
		Intent pick = shadowOf(hall).getNextStartedActivityForResult().intent;
		CityListActivity cities = start(CityListActivity.class, pick);
		ListView cityList = (ListView) cities.findViewById(R.id.listview);
		// The backend serves twelve cities; the typed filter must narrow them to one row.
		waitUntil(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() == 12);
		type(cities, R.id.input_search_query, "shijia");
		waitUntil(() -> cityList.getAdapter().getCount() == 1);
		cityList.performItemClick(cityList.getAdapter().getView(0, null, cityList), 0, 0);
		shadowOf(hall).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		// The label shows the city cut to two characters plus "...", while the user's place holds
		// the full name.
		waitUntil(() -> "石家...".equals(text(hall, R.id.area_text).getText().toString()));
		synchronized (backend.store()) {
			assertEquals("石家庄", user.place);
		}
	}

	/** Typed before the cities arrived: the full list then shows and a tapped city is returned. */
	@Test
	public void cityCanBePickedAfterTypingBeforeTheListArrived() {
		// Starting the picker and typing while holding the store's lock means the search runs over
		// an empty list; once released, the twelve cities must still appear.
		CityListActivity cities;
		synchronized (backend.store()) { // the backend answers the city list only after this
			cities = start(CityListActivity.class);
			type(cities, R.id.input_search_query, "shijia");
			waitUntil(() -> ((ListView) cities.findViewById(R.id.listview)).getAdapter() != null); // searched no cities
		}
		ListView cityList = (ListView) cities.findViewById(R.id.listview);
		waitUntil(() -> cityList.getAdapter().getCount() == 12);
		// Row 4 is the city returned, in the result's "area" extra.
		cityList.performItemClick(cityList.getAdapter().getView(4, null, cityList), 4, 4);
		assertEquals("石家庄", shadowOf(cities).getResultIntent().getStringExtra("area"));
	}

	/** Location not yet allowed: the home asks for it, and once it is allowed the fix's city is saved. */
	@Test
	public void cityOfTheLocationIsSavedOnceItIsAllowed() {
		UserRec user = loginAs(2);
		// The fix reports the city with a trailing "市", which is dropped in the saved place below.
		locateAt("38.04", "114.51", "石家庄市");
		// Location permission starts denied; answerPrompt(true) grants it at the home's prompt.
		denyLocation();
		HallActivity hall = start(HallActivity.class);
		answerPrompt(hall, true);
		waitUntil(() -> "石家...".equals(text(hall, R.id.area_text).getText().toString()));
		synchronized (backend.store()) {
			assertEquals("石家庄", user.place);
		}
	}

	@Test
	public void blankKeywordSearchesNothing() {
		loginAs(2);
		HallActivity hall = start(HallActivity.class);
		waitUntil(() -> list(hall).getChildCount() == 3);
		// A keyword of spaces only must be ignored, leaving the three seeded rows.
		type(hall, R.id.search_text, "  ");
		hall.findViewById(R.id.searchbth).performClick();
		waitUntil(() -> true);
		assertEquals(3, list(hall).getChildCount());
	}

	@Test
	public void searchFindsTasksPagesAndOpensOne() {
		loginAs(2);
		TaskRec newest = null;
		for (int i = 1; i <= 11; i++) {
			// Each later addTask gets a larger releaseTime (now plus the task count), so the
			// eleventh is the newest and must be the first result.
			newest = addTask("海报设计征集第" + i + "期", "6");
		}
		SearchTaskActivity first = start(SearchTaskActivity.class);
		type(first, R.id.searchkeyword, "海报");
		first.findViewById(R.id.searchbth).performClick();
		// The first search screen hands the keyword to a new results screen and finishes itself.
		SearchTaskActivity results = start(SearchTaskActivity.class, waitForStart(first));
		assertTrue(first.isFinishing());
		ListView list = (ListView) results.findViewById(R.id.joblist_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		advance(100); // laid out: the last row is in view
		// An idle scroll state stands in for the end of a fling; with the last row in view the
		// screen loads the next page, eleven added plus the seeded poster task making twelve.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> list.getAdapter().getCount() == 12); // the seed's poster task too

		// A null view is enough: the position alone picks the task.
		list.performItemClick(null, 0, 0);
		Intent open = waitForStart(results);
		assertEquals(TaskInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(newest.id), open.getStringExtra("taskid"));
	}

	@Test
	public void searchWithoutKeywordAsksForOne() {
		loginAs(2);
		SearchTaskActivity search = start(SearchTaskActivity.class);
		search.findViewById(R.id.searchbth).performClick();
		// With no keyword the screen only warns and starts nothing.
		assertEquals("请输入搜索关键字", waitForToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}
}
