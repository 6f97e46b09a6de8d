/*
 * Tests the task page's WebView and the JavaScript bridge object taken from the page with
 * bridge(a), calling its methods by name as the page's script would. Covered are joining, refresh,
 * copy, share, report and bind, a screenshot upload, saving a missing video, joins the server
 * refuses, a guest and bad extras, and opening a task from the home ad. Tasks and orders are added
 * to the backend before the page opens, and results are read back from the store, toasts, the
 * clipboard and started intents.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lantenix.lexiang.usercontroler.UserAppealActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.OrderRec;
import backend.Png;
import backend.TaskRec;

/** The task page (TaskInfoActivity) and its bridge "chudian". */
public class TaskInfoTest extends TaskTestBase {

	/**
	 * Builds the intent with the task id and type as strings, both as the page receives them.
	 */
	private TaskInfoActivity open(String tid, String type) {
		return start(TaskInfoActivity.class, taskIntent(TaskInfoActivity.class, tid, type));
	}

	/**
	 * Returns the class name relative to the package, for example ".LoginActivityNew".
	 */
	private String nextStarted(Activity a) {
		Intent next = waitForStart(a);
		return next.getComponent().getShortClassName();
	}

	@Test
	public void joinCopyShareReportAndBindFromThePage() throws Exception {
		loginAs(2);
		TaskInfoActivity a = open("2", "1");
		WebView web = (WebView) a.findViewById(R.id.browser);
		// The loaded URL carries user 2's uid and scode.
		assertEquals(backend.url() + "/Show/show2/2?uid=2&scode=seedscode0002", shadowOf(web).getLastLoadedUrl());
		Object page = bridge(a);
		// Joining before the page reports canjoin would race with its first load.
		waitUntil(() -> call(page, "getTaskInfo").toString().contains("\"canjoin\":\"true\""));

		// Cleared so that waitForToast reads the toast from joinClick.
		ShadowToast.reset();
		call(page, "joinClick");
		assertEquals("恭喜您参与成功", waitForToast());
		OrderRec order = backend.store().orders.last(o -> o.uid == 2 && o.tid == 2);
		assertEquals(OrderRec.PENDING, order.status);
		// After joining, the page info is compared as the exact JSON string, key order included.
		waitUntil(() -> call(page, "getTaskInfo").equals(
				"{\"alreadyjoin\":\"true\",\"canjoin\":\"false\",\"orderstatus\":\"1\",\"tasktype\":\"1\"}"));

		// 刷新 (the bar's button, or the page from its script thread) keeps the page in view
		a.findViewById(R.id.content_bar_right).performClick();
		// The bridge method is also called from a separate thread, as the page's script would;
		// join then waitUntil lets the posted work run on the main looper.
		Thread script = new Thread(() -> call(page, "refrushpage"));
		script.start();
		script.join();
		waitUntil(() -> true);
		// A scale still at 1 means the refresh left the page in view.
		assertEquals(1f, web.getScaleY(), 0f);

		call(page, "copyClick", "分享新品海报");
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("分享新品海报", clip.getPrimaryClip().getItemAt(0).getText().toString());

		ShadowToast.reset();
		call(page, "shareClick");
		// Sharing goes through the Weibo SDK, which logs its request; no toast may appear.
		waitUntil(() -> ShadowLog.getLogsForTag("WeiboShareSDK").stream().anyMatch(l -> l.msg.startsWith("sendRequest")));
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		call(page, "userAppeal");
		assertEquals(UserAppealActivity.class.getName(), waitForStart(a).getComponent().getClassName());
		call(page, "bindClick");
		// Binding opens the channel screen and finishes the task page.
		assertEquals(".ShareChannelActivity", nextStarted(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void uploadedScreenshotIsKeptOnTheOrder() throws Exception {
		loginAs(2);
		// A pending order by user 2 on task 2 gives the upload an order to attach to.
		OrderRec order = addOrder(2, 2, OrderRec.PENDING);
		TaskInfoActivity a = open("2", "1");
		// The mobile passed with the upload is expected to be stored on the order as its mobile
		// extra.
		callFromScript(bridge(a), "uploadClick", "13800000002");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser is the one that starts the picker for result.
		shadowOf(chooser).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		File shot = File.createTempFile("shot", ".png");
		shot.deleteOnExit();
		// A 90 by 160 placeholder PNG stands for the picked screenshot.
		Files.write(shot.toPath(), Png.placeholder("shot", 90, 160));
		ShadowToast.reset();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
		assertEquals("上传截图成功", waitForToast());
		// The stored path is relative, under /uploads/.
		assertTrue(order.screenshot.startsWith("/uploads/"));
		assertEquals("13800000002", order.ext("mobile"));
	}

	/** Saving the task's video from the page: a file the server does not have is reported, not saved. */
	@Test
	public void videoTheServerDoesNotHaveIsNotReportedSaved() {
		loginAs(2);
		TaskInfoActivity a = open("2", "5");
		ShadowToast.reset();
		// The server has no such file, so the page reports a failure instead of saving.
		call(bridge(a), "savelocal", backend.url() + "/video/none.mp4");
		assertEquals("保存失败，请检查网络", waitForToast());
	}

	@Test
	public void refusedJoinsShowTheServersReason() {
		loginAs(2);
		TaskRec full = addTask("只招一人", "1");
		// A task with one place, already taken by user 1000.
		full.count = 1;
		addOrder(1000, full.id, OrderRec.PENDING);
		TaskRec ended = addTask("上周的任务", "1");
		// An end date in 2000 makes the task ended.
		ended.endTime = "2000-01-01";
		// User 2 already joined task 3, which is opened below.
		addOrder(2, 3, OrderRec.PENDING);

		TaskInfoActivity a = open(String.valueOf(full.id), "1");
		assertEquals("该任务名额已满", waitForToast()); // told on opening, before any tap
		ShadowToast.reset();
		call(bridge(a), "joinClick");
		assertEquals("该任务名额已满", waitForToast());
		ShadowToast.reset();
		call(bridge(open(String.valueOf(ended.id), "1")), "joinClick");
		// After the reset two toasts are counted here, and the latest must be the ended message.
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("该任务已结束", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		call(bridge(open("3", "2")), "joinClick");
		assertEquals("您已参与过该任务", waitForToast());
		// Only the order added before the page opened exists for user 2.
		assertEquals(1, backend.store().orders.count(o -> o.uid == 2));
	}

	@Test
	public void guestIsSentToLoginAndWrongExtrasAreRefused() {
		TaskInfoActivity a = open("1", "3");
		call(bridge(a), "joinClick");
		assertEquals(".LoginActivityNew", nextStarted(a));
		assertTrue(a.isFinishing());
		// A guest's join makes no order at all.
		assertEquals(0, backend.store().orders.size());

		// An empty task type finishes the page at once with a parameter error.
		assertTrue(open("1", "").isFinishing());
		assertEquals("参数错误", waitForToast());
	}

	@Test
	public void homeAdOfATaskOpensItWithItsType() {
		loginAs(2);
		Map<String, String> ad = new LinkedHashMap<String, String>();
		ad.put("t_share_pic", "/img/ad.png");
		ad.put("t_id", "2");
		// The home ad points at task 2 by its id.
		backend.store().config.homeAdv = ad;
		HallActivity hall = start(HallActivity.class);
		// The ad is only tapped once every image request has been answered and the home fragment
		// holds a task ad.
		waitUntil(() -> backend.missing().isEmpty() && hasTaskAd(hall));
		hall.findViewById(R.id.homeadvimg).performClick();
		Intent open = waitForStart(hall);
		// The task type comes from the backend's task 2, the same "1" used when opening it
		// directly above.
		assertEquals("1", open.getStringExtra("tasktype"));
		TaskInfoActivity a = start(TaskInfoActivity.class, open);
		assertTrue(shadowOf((WebView) a.findViewById(R.id.browser)).getLastLoadedUrl().contains("/Show/show2/2?"));
	}

	/**
	 * Reads the private homeAdvType field of the home fragment, found by its tag "tab0"; the value
	 * "0" is the one this test waits for before tapping the ad.
	 */
	private static boolean hasTaskAd(HallActivity hall) {
		try {
			java.lang.reflect.Field f = FragmentHome.class.getDeclaredField("homeAdvType");
			f.setAccessible(true);
			Object home = hall.getSupportFragmentManager().findFragmentByTag("tab0");
			return "0".equals(f.get(home));
		} catch (ReflectiveOperationException e) {
			// Reflection failures become an AssertionError carrying the cause, so the test fails
			// instead of waiting on.
			throw new AssertionError(e);
		}
	}
}
