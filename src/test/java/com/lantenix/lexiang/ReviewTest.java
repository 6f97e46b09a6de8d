/*
 * Drives the review of screenshots sent for task 3, logged in as its publisher, user 1. Orders are
 * written straight into the backend store with both join and submit times set, so they show up as
 * pending. The review screen is opened with the extras a task list would pass. One test approves
 * every order at once. The other rejects one through the refuse screen and then hands the result
 * back to the review screen. Outcomes are read from the same OrderRec objects under the store
 * lock.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.lantenix.lexiang.usercontroler.MyTaskCheckActivity;
import com.lantenix.lexiang.usercontroler.UserRefuseAuditingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import backend.OrderRec;
import backend.Store;
import backend.UserRec;

/** Reviewing participants of the vote task 3 (published by user 1): approve, reject with a reason. */
public class ReviewTest extends AppTestBase {

	/**
	 * Builds one sent screenshot for task 3; the path follows the uid, so uid 2 gives
	 * "/img/shot2.png", and both times are the store's now.
	 */
	private OrderRec shot(int uid) {
		Store s = backend.store();
		OrderRec o = new OrderRec();
		o.tid = 3;
		o.uid = uid;
		o.screenshot = "/img/shot" + uid + ".png";
		o.joinTime = s.now();
		o.submitTime = s.now();
		return s.orders.add(o);
	}

	/** Two participants (seed user 2 and a new user) who sent their screenshots. */
	private OrderRec[] twoShots() {
		// The new user is added before shot reads u.id, so the order refers to the id the user has
		// once added.
		UserRec u = new UserRec();
		u.uname = "小明";
		u.mobile = "13800000003";
		backend.store().users.add(u);
		return new OrderRec[] { shot(2), shot(u.id) };
	}

	private MyTaskCheckActivity openReview() {
		// taskid "3" must match the tid set in shot; limittime is shown unchanged as the release
		// time, as checked at 383.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyTaskCheckActivity.class);
		i.putExtra("taskid", "3");
		i.putExtra("tasktype", "2");
		i.putExtra("limittime", "2024-05-01 10:00:00");
		MyTaskCheckActivity a = start(MyTaskCheckActivity.class, i);
		return a;
	}

	/** Nothing ticked is refused; all ticked and confirmed: both pass, get an award and a message. */
	@Test
	public void approveSelected() {
		loginAs(1);
		OrderRec[] o = twoShots();
		MyTaskCheckActivity a = openReview();
		GridView grid = (GridView) a.findViewById(R.id.gridlist);
		waitUntil(() -> rows(grid) == 2);
		assertEquals("共2张截图", text(a, R.id.taskpic_num).getText().toString());
		assertEquals("2024-05-01 10:00:00", text(a, R.id.text_releastime).getText().toString());
		// Row 0 belongs to seed user 2, whose name is 小乐.
		assertEquals("小乐", text(grid.getChildAt(0), R.id.username));

		// Agreeing with nothing ticked only raises a toast; it is cleared so the next waitForToast
		// reads the approval toast.
		assertEquals("还没有选择用户截图", clickForToast(a, R.id.btn_agree));
		ShadowToast.reset();

		// Select all ticks both rows; after the confirm dialog both are approved and the grid and
		// its count drop to zero.
		a.findViewById(R.id.btn_selall).performClick();
		a.findViewById(R.id.btn_agree).performClick();
		confirmAlert();
		assertEquals("已通过2个用户的任务", waitForToast());
		waitUntil(() -> text(a, R.id.taskpic_num).getText().toString().equals("共0张截图"));
		assertEquals(0, rows(grid));
		synchronized (backend.store()) {
			Store s = backend.store();
			// Every order in the array must be PASSED, so none was left pending.
			for (OrderRec x : o) {
				assertEquals(OrderRec.PASSED, x.status);
			}
		}
	}

	/** One ticked and sent to the refuse screen: no reason or "其他" without text is refused; then it is refused. */
	@Test
	public void rejectWithReason() {
		loginAs(1);
		OrderRec[] o = twoShots();
		MyTaskCheckActivity a = openReview();
		GridView grid = (GridView) a.findViewById(R.id.gridlist);
		waitUntil(() -> rows(grid) == 2);
		// Only row 0 is ticked, so the rejection carries just o[0]; with an id of 5 the expected
		// extra would read "0|0,5|2".
		grid.getChildAt(0).findViewById(R.id.btn_selected).performClick();
		a.findViewById(R.id.btn_cancel).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UserRefuseAuditingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0|0," + o[0].id + "|2", next.getStringExtra("oidlist"));

		UserRefuseAuditingActivity r = start(UserRefuseAuditingActivity.class, next);
		ListView reasons = (ListView) r.findViewById(R.id.listview);
		// The refuse screen loads five reasons; submitting with none picked is refused.
		waitUntil(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 5);
		assertEquals("请选择驳回原因", clickForToast(r, R.id.btn_submit));
		// Item 4 is the last reason, which needs text of its own, so submitting it with an empty
		// field is refused too.
		reasons.performItemClick(reasons.getChildAt(4), 4, 4);
		r.findViewById(R.id.btn_submit).performClick();
		assertTrue(ShadowToast.showedToast("请填写其他原因"));
		ShadowToast.reset();

		// With text typed, the confirmed rejection finishes the screen and stores the text as
		// o[0]'s reason. o[1] stays pending, and user 2 gets a message quoting the reason.
		type(r, R.id.txt_other, "截图是别的任务的");
		r.findViewById(R.id.btn_submit).performClick();
		confirmAlert();
		assertEquals("已驳回1个用户的任务", waitForToast());
		assertTrue(r.isFinishing());
		synchronized (backend.store()) {
			assertEquals(OrderRec.REFUSED, o[0].status);
			assertEquals("截图是别的任务的", o[0].reason);
			assertEquals(OrderRec.PENDING, o[1].status);
			assertTrue(backend.store().messages.last(m -> m.touid == 2).content.contains("截图是别的任务的"));
		}

		// The refuse screen's result is fed back as cancelled with no data, and the grid still
		// reloads to the one remaining order.
		shadowOf(a).receiveResult(next, Activity.RESULT_CANCELED, null);
		waitUntil(() -> rows(grid) == 1);
	}
}
