/*
 * Covers the message screen and the notifications of its background service, using records written
 * into the store through message(). Each test logs in as user 2 and seeds messages or awards. It
 * then reads the result back from the list adapter, texts() dumps of views, started intents and
 * the store's status and deleted flags. tapRow() and switchTab() stand in for the user's taps. The
 * notification test drains the started-service queue to confirm the service was started, then
 * creates it itself and reads notifications 1000 and 1001.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenix.lexiang.scenes.activity.DocumentDetailActivity;
import com.lantenix.lexiang.usercontroler.MyTaskAwardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AwardRec;
import backend.MessageRec;
import backend.Store;

/** Messages (MyNewsActivity) and the notifications of MessageService. */
public class MessagesTest extends AppTestBase {

	/** A message to uid as the backend writes it when something happens to the user. */
	private MessageRec message(int uid, String kind, String type, String content, String taskId, String taskType) {
		Store s = backend.store();
		synchronized (s) {
			// The extra fields are filled inside the same lock as the creation, so the record is
			// complete before the lock is released.
			MessageRec m = s.message(uid, kind, type, "", content);
			m.taskId = taskId;
			m.taskType = taskType;
			m.fromName = "乐享官方";
			return m;
		}
	}

	private MyNewsActivity openMessages(Intent intent) {
		MyNewsActivity a = start(MyNewsActivity.class, intent);
		// Either outcome ends the wait: an adapter once messages arrived, or the visible "no data"
		// view when there were none.
		waitUntil(() -> list(a).getAdapter() != null || text(a, R.id.nodata_div).getVisibility() == View.VISIBLE);
		return a;
	}

	private static ListView list(MyNewsActivity a) {
		return (ListView) a.findViewById(R.id.joblist_listviewnew);
	}

	private void tapRow(MyNewsActivity a, int position) {
		ListView l = list(a);
		// position serves both as the child view index and as the item position, so this works
		// only for rows on screen with no header row.
		l.performItemClick(l.getChildAt(position), position, 0);
	}

	private void switchTab(MyNewsActivity a, int tab) {
		ListView l = list(a);
		Object before = l.getAdapter();
		a.findViewById(tab).performClick();
		// The tab first empties the list, then the new tab's messages arrive.
		waitUntil(() -> l.getAdapter() != before && l.getAdapter().getCount() > 0);
	}

	/**
	 * Collects the text of every TextView under v depth first, each followed by '|': a row holding
	 * texts A and B gives "A|B|"; other views add only their children's texts.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void eachTabListsItsMessagesAndATapOpensTheTarget() {
		loginAs(2);
		MessageRec notice = message(2, MessageRec.SYSTEM, "0", "欢迎来到乐享", "", "");
		MessageRec passed = message(2, MessageRec.TASK, "1", "你的任务截图已通过审核", "1", "3");
		MessageRec reply = message(2, MessageRec.REPLY, "10", "小明评论了你的动态：好看", "5", "");
		// This message to user 1 must not be listed, which the count of 1 below checks.
		message(1, MessageRec.SYSTEM, "0", "别人的消息", "", "");

		// As the home's message entry starts it, with the unread counts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyNewsActivity.class);
		intent.putExtra("syscount", "1").putExtra("taskcount", "1").putExtra("replycount", "1");
		MyNewsActivity a = openMessages(intent);
		// With taskcount 1 passed in, the task tab's unread marker shows; it is gone once that tab
		// is opened.
		assertEquals(View.VISIBLE, a.findViewById(R.id.msg_rw_img).getVisibility());
		assertEquals(1, list(a).getAdapter().getCount());
		assertTrue(texts(list(a)).contains("欢迎来到乐享"));

		// A notice opens in a tips dialog and is marked read.
		tapRow(a, 0);
		// The whole decor view of the dialog is searched, since the text can sit anywhere in its
		// tree.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("欢迎来到乐享"));
		// The store flag is read under the store lock while waiting for the mark-read to land.
		waitUntil(() -> {
			synchronized (backend.store()) {
				return notice.status == 1;
			}
		});

		// A task message opens the task.
		switchTab(a, R.id.tabtaskmsg);
		assertEquals(View.GONE, a.findViewById(R.id.msg_rw_img).getVisibility());
		assertTrue(texts(list(a)).contains("你的任务截图已通过审核"));
		tapRow(a, 0);
		Intent task = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskInfoActivity.class.getName(), task.getComponent().getClassName());
		assertEquals("1", task.getStringExtra("taskid"));
		// Task id and type come from the message's taskId and taskType, 1 and 3.
		assertEquals("3", task.getStringExtra("tasktype"));

		// A reply opens the scene.
		switchTab(a, R.id.tabhuifumsg);
		tapRow(a, 0);
		Intent scene = shadowOf(a).getNextStartedActivity();
		assertEquals(DocumentDetailActivity.class.getName(), scene.getComponent().getClassName());
		// For a reply, docid is taken from the message's taskId, 5.
		assertEquals("5", scene.getStringExtra("docid"));
		waitUntil(() -> {
			synchronized (backend.store()) {
				// Opening the task and reply rows marks them read as well.
				return passed.status == 1 && reply.status == 1;
			}
		});
	}

	@Test
	public void messagesAreDeletedOneByOneOrAllSelected() {
		loginAs(2);
		MessageRec first = message(2, MessageRec.SYSTEM, "0", "通知一", "", "");
		MessageRec second = message(2, MessageRec.SYSTEM, "0", "通知二", "", "");
		MessageRec third = message(2, MessageRec.SYSTEM, "0", "通知三", "", "");
		MyNewsActivity a = openMessages(new Intent(RuntimeEnvironment.getApplication(), MyNewsActivity.class));
		assertEquals(3, list(a).getAdapter().getCount());

		// The row's slide-out delete (newest first: 通知三).
		ShadowToast.reset();
		// Row 0 is 通知三, the last one added, because the list shows newest first.
		list(a).getChildAt(0).findViewById(R.id.delete).performClick();
		dialogButton("确定").performClick();
		assertEquals("删除成功", waitForToast());
		assertEquals(2, list(a).getAdapter().getCount());
		synchronized (backend.store()) {
			assertTrue(third.deleted);
			assertFalse(second.deleted);
		}

		// Edit, delete with nothing selected: nothing is sent.
		ShadowToast.reset();
		a.findViewById(R.id.content_bar_right).performClick();
		a.findViewById(R.id.btn_alldelete).performClick();
		dialogButton("确定").performClick();
		// Then select all and delete.
		a.findViewById(R.id.btn_allselect).performClick();
		a.findViewById(R.id.btn_alldelete).performClick();
		dialogButton("确定").performClick();
		// Select all covers the two remaining messages; 暂无消息 shows once the list is empty.
		assertEquals("暂无消息", waitForToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata_div).getVisibility());
		synchronized (backend.store()) {
			assertTrue(first.deleted && second.deleted);
			// Three deleted: one by its row's delete and two by the select-all delete.
			assertEquals(3, backend.store().messages.count(m -> m.deleted));
		}
	}

	@Test
	public void unreadMessagesAndAwardsRaiseNotificationsThatOpenTheirScreens() {
		loginAs(2);
		message(2, MessageRec.SYSTEM, "0", "你有一条新通知", "", "");
		synchronized (backend.store()) {
			AwardRec award = new AwardRec();
			award.uid = 2;
			award.tid = 1;
			award.taskName = "点击任务";
			// One award with no claim recorded counts as one unclaimed task income.
			backend.store().awards.add(award);
		}

		// The daemon started the service when the app started; here it is created as Android would.
		boolean daemonStartedIt = false;
		// Drains every queued service start and notes whether any was MessageService, since other
		// services can be queued too.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			daemonStartedIt |= MessageService.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(daemonStartedIt);
		// Only create is called, since Robolectric records a start without creating the service.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 1000 carries the message count and 1001 the award count; both must appear before the
		// service is destroyed.
		waitUntil(() -> shadowOf(nm).getNotification(1000) != null && shadowOf(nm).getNotification(1001) != null);
		service.destroy();

		Notification news = shadowOf(nm).getNotification(1000);
		assertEquals("您有1条新消息", shadowOf(news).getContentText().toString());
		// The intent saved in the PendingIntent is reused below to open the screen the way the
		// notification would.
		Intent newsIntent = shadowOf(news.contentIntent).getSavedIntent();
		assertEquals(MyNewsActivity.class.getName(), newsIntent.getComponent().getClassName());
		Notification award = shadowOf(nm).getNotification(1001);
		assertEquals("您有1个任务收益未领取", shadowOf(award).getContentText().toString());
		assertEquals(MyTaskAwardActivity.class.getName(),
				shadowOf(award.contentIntent).getSavedIntent().getComponent().getClassName());

		// The message notification opens the messages on a tab the screen knows.
		MyNewsActivity a = openMessages(newsIntent);
		// The notification's intent carries no unread-count extras, yet the screen must still pick
		// a tab and fill the list.
		assertNotNull(list(a).getAdapter());
		assertTrue(texts(list(a)).contains("你有一条新通知"));
	}
}
