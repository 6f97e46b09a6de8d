/*
 * Exercises the joined-tasks screen with orders and awards seeded through the TaskTestBase helpers
 * and the store. Status tabs, opening an item, edit mode with select-all delete, paging past ten
 * rows and the award tab are all driven by view clicks. tab() waits for a new adapter of the
 * expected size, and results are checked against the adapter's TaskListModel items and the removed
 * flag of the orders. One test points HttpHelper's address at an /offline path so the confirmed
 * delete does not reach the server.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.model.TaskListModel;
import com.lantenix.lexiang.ui.MyListView;
import com.lantenix.lexiang.ui.MyScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import backend.AwardRec;
import backend.OrderRec;
import backend.TaskRec;

/** The tasks the user joined (MyTaskActivity, the "我" tab's 事件). */
public class MyTasksTest extends TaskTestBase {

	private static MyListView list(MyTaskActivity a) {
		return (MyListView) a.findViewById(R.id.joblist_listview);
	}

	/** Taps a status tab and waits for its rows. */
	private void tab(MyTaskActivity a, int id, int rows) {
		// A tab replaces the adapter, so the old one is kept to tell the new list from a stale one
		// that may already hold the expected count.
		ListAdapter before = list(a).getAdapter();
		a.findViewById(id).performClick();
		waitUntil(() -> list(a).getAdapter() != before && list(a).getAdapter() != null
				&& list(a).getAdapter().getCount() == rows);
	}

	@Test
	public void joinedTasksByStatusThenEditSelectAllAndDelete() {
		loginAs(2);
		addOrder(2, 1, OrderRec.PENDING);
		addOrder(2, 2, OrderRec.PASSED);
		TaskRec ended = addTask("上周的任务", "1");
		// An end date long past puts this order under the ended tab even though it is still
		// PENDING.
		ended.endTime = "2000-01-01";
		addOrder(2, ended.id, OrderRec.PENDING);
		MyTaskActivity a = start(MyTaskActivity.class);
		waitUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 3);
		// topbutton1 shows only pending task 1, topbutton3 passed task 2, topbutton4 the ended
		// task, and topbutton0 all three.
		tab(a, R.id.topbutton1, 1);
		assertEquals("1", taskId(a, 0));
		tab(a, R.id.topbutton3, 1);
		assertEquals("2", taskId(a, 0));
		tab(a, R.id.topbutton4, 1);
		assertEquals(String.valueOf(ended.id), taskId(a, 0));
		tab(a, R.id.topbutton0, 3);

		// Row 0 of the full list is the ended task, the one added last.
		list(a).performItemClick(list(a).getChildAt(0), 0, 0);
		// The task is opened for a result, which the list uses when it comes back.
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(String.valueOf(ended.id), open.getStringExtra("taskid"));

		advance(100);
		a.findViewById(R.id.content_bar_right).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttomdiv).getVisibility());
		a.findViewById(R.id.btn_allselect).performClick();
		a.findViewById(R.id.btn_alldelete).performClick();
		dialogButton("确定").performClick();
		waitUntil(() -> a.findViewById(R.id.nodata_div).getVisibility() == View.VISIBLE);
		assertEquals(0, list(a).getAdapter().getCount());
		// Three orders of user 2 flagged removed, one per selected row.
		assertEquals(3, backend.store().orders.count(o -> o.uid == 2 && o.removed));
	}

	/** One joined task, listed, with the screen in edit mode. */
	private MyTaskActivity editingOneTask() {
		loginAs(2);
		addOrder(2, 1, OrderRec.PENDING);
		MyTaskActivity a = start(MyTaskActivity.class);
		waitUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 1);
		advance(100);
		a.findViewById(R.id.content_bar_right).performClick();
		return a;
	}

	@Test
	public void deleteWithNothingSelectedSendsNothing() {
		MyTaskActivity a = editingOneTask();
		a.findViewById(R.id.btn_alldelete).performClick();
		dialogButton("确定").performClick();
		waitUntil(() -> true);
		// No order is removed and the row stays.
		assertEquals(0, backend.store().orders.count(o -> o.removed));
		assertEquals(1, list(a).getAdapter().getCount());
	}

	/** A delete that cannot reach the server says so and takes the loading dialog down. */
	@Test
	public void deleteWithoutTheServerClosesTheLoadingDialog() {
		MyTaskActivity a = editingOneTask();
		a.findViewById(R.id.btn_allselect).performClick();
		a.findViewById(R.id.btn_alldelete).performClick();
		// Switched after the confirm dialog is up and before 确定, so only the delete request goes
		// to the /offline path.
		HttpHelper.theurlnew = backend.url() + "/offline";
		ShadowToast.reset();
		dialogButton("确定").performClick();
		waitForToast();
		// A toast is not enough: the loading dialog must be closed as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Back from a task opened on the second page: the list is read again, no row twice. */
	@Test
	public void returnFromATaskOfTheSecondPageListsNoRowTwice() {
		loginAs(2);
		for (int i = 1; i <= 12; i++) {
			// Twelve orders: ten on the first page and two on the second after the scroll.
			addOrder(2, addTask("第" + i + "期", "1").id, OrderRec.PENDING);
		}
		MyTaskActivity a = start(MyTaskActivity.class);
		waitUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 10);
		scrollToBottom((MyScrollView) a.findViewById(R.id.mt_scroll));
		waitUntil(() -> list(a).getAdapter().getCount() == 12);
		// Row 11 is on the second page.
		list(a).performItemClick(list(a).getChildAt(11), 11, 0);
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		// Returning RESULT_OK makes the screen read its list again.
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
		// A count other than 12 shows the reload has begun; after it every row must have a
		// distinct task id.
		waitUntil(() -> list(a).getAdapter().getCount() != 12);
		Set<String> ids = new HashSet<String>();
		for (int row = 0; row < list(a).getAdapter().getCount(); row++) {
			// Set.add returns false on a repeated id.
			assertTrue(ids.add(taskId(a, row)));
		}
	}

	@Test
	public void awardTabPagesAndTheBadgeShowsOpenAwards() {
		loginAs(2);
		for (int i = 0; i < 12; i++) {
			AwardRec award = new AwardRec();
			award.uid = 2;
			award.taskName = "任务" + i;
			synchronized (backend.store()) {
				backend.store().awards.add(award);
			}
		}
		MyTaskActivity a = start(MyTaskActivity.class);
		// The badge shows before the award tab is opened.
		waitUntil(() -> a.findViewById(R.id.msg_count_img).getVisibility() == View.VISIBLE);
		advance(100);
		a.findViewById(R.id.content_bar_right).performClick(); // the award tab leaves edit mode
		// The award tab pages like the others: 10 rows first, 12 after scrolling.
		tab(a, R.id.topbutton2, 10);
		assertEquals(View.GONE, a.findViewById(R.id.content_bar_right).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.buttomdiv).getVisibility());
		scrollToBottom((MyScrollView) a.findViewById(R.id.mt_scroll));
		waitUntil(() -> list(a).getAdapter().getCount() == 12);
	}

	private static String taskId(MyTaskActivity a, int row) {
		// Reads the id from the adapter item rather than the row view, so rows off screen count
		// too.
		return ((TaskListModel) list(a).getAdapter().getItem(row)).getTaskId();
	}
}
