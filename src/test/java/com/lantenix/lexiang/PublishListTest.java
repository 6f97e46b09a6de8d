/*
 * Checks MyPublishListActivity for user 1 against the seeded store, plus the ended share task from
 * endedTask and the scene from scene. The top buttons switch the ListView between kinds of post,
 * and rows counts what it currently shows. Deletes go through a confirm dialog whose buttons
 * dialogButton finds by text. The backend marks records deleted instead of removing them, so the
 * test can read the flags afterwards or clear one.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lantenix.lexiang.usercontroler.MyPublishListActivity;
import com.lantenix.lexiang.usercontroler.MyTaskCheckActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.DocumentRec;
import backend.Store;
import backend.TaskRec;

/** My publish list ("我" tab → 我的发布): the tabs, opening a task, deleting a task or a scene. */
public class PublishListTest extends AppTestBase {

	/**
	 * The task is owned by user 1, ended, and released 48 hours before the store's clock (48 ×
	 * 3,600,000 ms). add returns the stored record.
	 */
	private TaskRec endedTask() {
		Store s = backend.store();
		TaskRec t = new TaskRec();
		t.uid = 1;
		t.name = "已结束的转发任务";
		t.type = "1";
		t.price = BigDecimal.TEN;
		t.count = 5;
		t.status = TaskRec.ENDED;
		t.releaseTime = s.now() - 48 * 3600_000L;
		return s.tasks.add(t);
	}

	/**
	 * A scene owned by user 1, created at the store's current time.
	 */
	private DocumentRec scene() {
		DocumentRec d = new DocumentRec();
		d.uid = 1;
		d.content = "周末去爬山";
		d.cityname = "北京";
		d.createTime = backend.store().now();
		return backend.store().documents.add(d);
	}

	/** Every tab lists what the publisher has of that kind; a running vote task opens the review screen. */
	@Test
	public void tabsListOwnPostsAndOpenReview() {
		loginAs(1);
		endedTask();
		scene();
		// Seeded task 3 is the running vote task that heads the list.
		TaskRec vote = backend.store().tasks.get(3);
		MyPublishListActivity a = start(MyPublishListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		// When the list opens it shows four rows, with the vote task first.
		waitUntil(() -> rows(list) == 4);
		assertEquals("为乐享摄影大赛作品投票", text(list.getChildAt(0), R.id.item_task_title));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent review = shadowOf(a).getNextStartedActivity();
		assertEquals(MyTaskCheckActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("3", review.getStringExtra("taskid"));
		// limittime is the vote task's release time formatted by the store.
		assertEquals(backend.store().time(vote.releaseTime), review.getStringExtra("limittime"));

		a.findViewById(R.id.topbutton1).performClick();
		waitUntil(() -> rows(list) == 3);
		a.findViewById(R.id.topbutton3).performClick();
		// The ended task is the only row in the third tab.
		waitUntil(() -> rows(list) == 1);
		assertEquals("已结束的转发任务", text(list.getChildAt(0), R.id.item_task_title));
		a.findViewById(R.id.topbutton4).performClick();
		// The item type is checked so the wait cannot pass on a task row left over from the
		// previous tab.
		waitUntil(() -> rows(list) == 1 && list.getAdapter().getItem(0) instanceof com.lantenix.lexiang.model.DocumentListModel);
		assertEquals("周末去爬山", text(list.getChildAt(0), R.id.doc_content));
	}

	/** Delete asks first: "取消" keeps the row; "确定" removes the ended task, then the scene
	 * (a refused delete shows the server's message and keeps the row). */
	@Test
	public void deleteAfterConfirm() {
		loginAs(1);
		TaskRec ended = endedTask();
		DocumentRec doc = scene();
		MyPublishListActivity a = start(MyPublishListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitUntil(() -> rows(list) == 4);
		a.findViewById(R.id.topbutton3).performClick();
		waitUntil(() -> rows(list) == 1);

		list.getChildAt(0).findViewById(R.id.delete).performClick();
		dialogButton("取消").performClick();
		// Cancelling removes nothing.
		assertEquals(1, rows(list));
		ShadowToast.reset();
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		dialogButton("确定").performClick();
		assertEquals("删除成功", waitForToast());
		assertEquals(0, rows(list));
		synchronized (backend.store()) {
			// Only the ended task is marked deleted; running task 3 is untouched.
			assertTrue(ended.deleted);
			assertFalse(backend.store().tasks.get(3).deleted);
		}

		ShadowToast.reset();
		a.findViewById(R.id.topbutton4).performClick();
		waitUntil(() -> rows(list) == 1);
		synchronized (backend.store()) {
			doc.deleted = true; // gone meanwhile: the server refuses and the row stays
		}
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		dialogButton("确定").performClick();
		assertEquals("动态不存在", waitForToast());
		assertEquals(1, rows(list));
		synchronized (backend.store()) {
			// Cleared so that the next delete succeeds.
			doc.deleted = false;
		}
		ShadowToast.reset();
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		dialogButton("确定").performClick();
		assertEquals("删除成功", waitForToast());
		assertEquals(0, rows(list));
		synchronized (backend.store()) {
			assertTrue(doc.deleted);
		}
		// the emptied tab, loaded again, shows the no-data view
		a.findViewById(R.id.topbutton4).performClick();
		// Reloading the emptied tab shows the no-data view.
		waitUntil(() -> a.findViewById(R.id.nodata_div).getVisibility() == View.VISIBLE);
	}
}
