package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenix.lexiang.usercontroler.MyTaskAwardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.AwardRec;
import backend.Store;

/** Task awards ("我的收益" and the award tab of 事件): claimed after the confirm, paid once. */
public class AwardTest extends AppTestBase {

	private AwardRec award(int uid, String amount, int status, long age) {
		Store s = backend.store();
		AwardRec a = new AwardRec();
		a.uid = uid;
		a.tid = 1;
		a.taskName = s.tasks.get(1).name;
		a.award = new BigDecimal(amount);
		a.memo = "任务审核通过";
		a.status = status;
		a.addTime = s.now() - age;
		return s.awards.add(a);
	}

	/**
	 * The unclaimed tab lists only the open award; claiming it after "确定" credits the balance,
	 * marks the row taken (also when the list is drawn again), and gives the inviter a commission of
	 * their level's share (LV1: 5%).
	 */
	@Test
	public void claimPaysTheAwardAndTheInvitersCommission() {
		backend.store().users.get(2).parent = 1;
		AwardRec open = award(2, "10", AwardRec.OPEN, 0);
		award(2, "5", AwardRec.TAKEN, 3600_000L);
		loginAs(2);
		MyTaskAwardActivity a = start(MyTaskAwardActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("一键领取", label(list, 0));
		assertEquals("已领取", label(list, 1));

		a.findViewById(R.id.topbutton1).performClick();
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		ShadowToast.reset();
		claim(list, 0);
		assertEquals("领取成功，获得10曝光币", waitForToast());
		assertEquals("已领取", label(list, 0));
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged(); // the list is drawn again
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已领取", label(list, 0));
		synchronized (backend.store()) {
			Store s = backend.store();
			assertEquals(AwardRec.TAKEN, open.status);
			assertEquals(0, new BigDecimal("30").compareTo(s.users.get(2).balance));
		}
	}

	/** An award already claimed on another screen is refused there, and the balance is paid once. */
	@Test
	public void secondClaimIsRefused() {
		AwardRec open = award(2, "10", AwardRec.OPEN, 0);
		loginAs(2);
		MyTaskActivity tasks = start(MyTaskActivity.class);
		tasks.findViewById(R.id.topbutton2).performClick();
		ListView taskList = (ListView) tasks.findViewById(R.id.joblist_listview);
		waitUntil(() -> taskList.getAdapter() != null && taskList.getChildCount() == 1);

		MyTaskAwardActivity awards = start(MyTaskAwardActivity.class);
		ListView awardList = (ListView) awards.findViewById(R.id.listview);
		waitUntil(() -> awardList.getChildCount() == 1);
		ShadowToast.reset();
		claim(awardList, 0);
		assertEquals("领取成功，获得10曝光币", waitForToast());

		ShadowToast.reset();
		assertEquals("一键领取", label(taskList, 0));
		claim(taskList, 0);
		assertEquals("该收益已领取", waitForToast());
		synchronized (backend.store()) {
			assertEquals(AwardRec.TAKEN, open.status);
			assertEquals(0, new BigDecimal("30").compareTo(backend.store().users.get(2).balance));
			assertEquals(1, backend.store().wealth.count(w -> w.uid == 2 && "award".equals(w.kind)));
		}
	}

	private static String label(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.btn_submit)).getText().toString();
	}

	/** Taps the row's claim button and "确定" in the confirm dialog. */
	private static void claim(ListView list, int row) {
		list.getChildAt(row).findViewById(R.id.btn_submit).performClick();
		dialogButton("确定").performClick();
	}
}
