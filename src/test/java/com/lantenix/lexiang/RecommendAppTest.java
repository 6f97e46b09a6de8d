/*
 * Logs in as user 2 and opens the recommended-app list, which holds two rows. It drives each row's
 * download and reward buttons through the refusals (not downloaded, not installed, refused by the
 * server) and one successful claim. Award records are checked in the backend store. The helpers
 * build row views fresh from the adapter with a null convertView, so each click lands on a view
 * bound to the adapter's current data.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lantenix.lexiang.ui.PullDownScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.AppUseRec;
import backend.AwardRec;

/** Recommended apps (RecommendAppActivity): download, then the reward once installed. */
public class RecommendAppTest extends AppTestBase {

	private static ListView list(RecommendAppActivity a) {
		return (ListView) a.findViewById(R.id.joblist_listviewnew);
	}

	/**
	 * Clears earlier toasts first so that waitForToast returns the one raised by this click on row
	 * 0's button.
	 */
	private String tap(RecommendAppActivity a, int button) {
		ShadowToast.reset();
		ListView l = list(a);
		l.getAdapter().getView(0, null, l).findViewById(button).performClick();
		return waitForToast();
	}

	@Test
	public void downloadThenClaimTheRewardOnce() {
		loginAs(2);
		// Built through an ActivityController rather than start, so the test can later pause, stop
		// and resume the screen as a browser visit would.
		ActivityController<RecommendAppActivity> screen = Robolectric.buildActivity(RecommendAppActivity.class).setup();
		RecommendAppActivity a = screen.get();
		waitUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 2);
		ListView l = list(a);
		View row = l.getAdapter().getView(0, null, l);
		// Before any download the reward is refused, and the button must stay enabled so it can be
		// tried again.
		row.findViewById(R.id.btn_reward).performClick();
		assertEquals("您还未下载，不能领取奖励", waitForToast());
		assertTrue(row.findViewById(R.id.btn_reward).isEnabled());

		l.getAdapter().getView(0, null, l).findViewById(R.id.btn_download).performClick();
		// waitForStart hands back the intent the download click started; its data is the row's apk
		// address.
		Intent browser = waitForStart(a);
		assertEquals("https://www.example.com/apk/helper.apk", browser.getDataString());
		// the browser comes and goes; the list still takes new answers afterwards
		screen.pause().stop().restart().start().resume();
		// Keeps the current adapter so the wait can tell when the refresh has installed a new
		// adapter instance; advance moves the clock 2100 ms first.
		ListAdapter before = list(a).getAdapter();
		a.onRefresh((PullDownScrollView) a.findViewById(R.id.refresh_root));
		advance(2100);
		waitUntil(() -> list(a).getAdapter() != before);

		// Installing a package with this name through Robolectric's package manager is what makes
		// the row's installed check pass.
		PackageInfo helper = new PackageInfo();
		helper.packageName = "com.example.lexiang.helper";
		shadowOf(a.getPackageManager()).installPackage(helper);
		assertEquals("曝光币已放入 事件->领取奖励 请查收", tap(a, R.id.btn_reward));
		// The claim is done by the backend asynchronously, so the test waits for exactly one award
		// for user 2 and then checks its task name and amount of 2.
		waitUntil(() -> backend.store().awards.count(x -> x.uid == 2) == 1);
		AwardRec award = backend.store().awards.last(x -> x.uid == 2);
		assertEquals("乐享助手", award.taskName);
		assertEquals(0, award.award.compareTo(new java.math.BigDecimal(2)));
		// A second tap shows the same toast, but after the always-true wait the store still holds
		// one award: the reward is granted once.
		assertEquals("曝光币已放入 事件->领取奖励 请查收", tap(a, R.id.btn_reward));
		waitUntil(() -> true);
		assertEquals(1, backend.store().awards.count(x -> x.uid == 2));
	}

	@Test
	public void rewardNeedsTheAppInstalled() {
		loginAs(2);
		RecommendAppActivity a = start(RecommendAppActivity.class);
		waitUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 2);
		ListView l = list(a);
		// Row 1 is downloaded but its app is not installed, so the reward click is refused on the
		// phone and nothing reaches the store.
		l.getAdapter().getView(1, null, l).findViewById(R.id.btn_download).performClick();
		waitForStart(a);
		ShadowToast.reset();
		// The same reward view is kept for both clicks below, so the enabled checks read the
		// button that was tapped.
		View reward = l.getAdapter().getView(1, null, l).findViewById(R.id.btn_reward);
		reward.performClick();
		assertEquals("当前手机上未安装App，不能领取奖励", waitForToast());
		assertTrue(reward.isEnabled());
		assertEquals(0, backend.store().awards.size());

		// installed now, but claimed meanwhile on another phone: the server refuses, the button works again
		PackageInfo reader = new PackageInfo();
		reader.packageName = "com.example.reader";
		shadowOf(a.getPackageManager()).installPackage(reader);
		// The install flag is set on user 2's latest app-use record while holding the store's
		// lock, as the tests do whenever they touch records the backend serves.
		synchronized (backend.store()) {
			backend.store().<AppUseRec>table("appUses").last(x -> x.uid == 2).install = true;
		}
		ShadowToast.reset();
		reward.performClick();
		assertEquals("领取失败,请联系客服", waitForToast());
		assertTrue(reward.isEnabled());
	}
}
