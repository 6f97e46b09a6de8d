/*
 * Drives the screens reached from another user's home page in Robolectric, with user 2 logged in
 * and the backend store used both to seed data and to check results. The first test seeds one
 * scene for user 1 and checks the profile and the follow button. It then follows the "more" links
 * for tasks and scenes, and checks that a refresh cut short by leaving the list raises no dialog
 * later. The second test makes the session stale between the first and second page of scenes, then
 * expects the refused page to load on a later scroll once the session is valid again. Store access
 * that can overlap the app's own requests is wrapped in synchronized on the store object.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.usercontroler.MyHomePageActivity;
import com.lantenix.lexiang.usercontroler.MyTaskCheckActivity;
import com.lantenix.lexiang.usercontroler.UserDocumentListActivity;
import com.lantenix.lexiang.usercontroler.UserTaskListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.DocumentRec;
import backend.UserRec;

/** User 2 opens the home page of user 1 (the seed tasks' publisher), follows, and opens "more". */
public class HomePageTest extends AppTestBase {

	@Test
	public void homePageFollowAndMore() {
		// User 2 did not publish user 1's tasks, which the review screen checks further down.
		loginAs(2);
		DocumentRec d = new DocumentRec();
		d.uid = 1;
		d.content = "周末去爬山";
		d.createTime = backend.store().now();
		backend.store().documents.add(d);

		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyHomePageActivity.class);
		// The home page takes the user id as a string extra.
		i.putExtra("homeuid", "1");
		MyHomePageActivity home = start(MyHomePageActivity.class, i);
		ListView tasks = (ListView) home.findViewById(R.id.list_mytask);
		ListView docs = (ListView) home.findViewById(R.id.list_mydocment);
		// Three task rows match user 1's seeded tasks and one scene row matches the scene added
		// above; the name check also waits for the profile, not just the lists.
		waitUntil(() -> rows(tasks) == 3 && rows(docs) == 1 && "乐享官方".contentEquals(text(home, R.id.txt_uname).getText()));
		assertEquals("0", text(home, R.id.txt_fansnum).getText().toString());
		assertEquals("周末去爬山", text(docs.getChildAt(0), R.id.doc_content));

		// One click gives both the toast and the new label; the store must then hold exactly one
		// follow from 2 to 1, so a second submit would show as a count of 2.
		assertEquals("关注成功", clickForToast(home, R.id.btn_follow));
		assertEquals("已关注", text(home, R.id.btn_follow).getText().toString());
		synchronized (backend.store()) {
			assertEquals(1, backend.store().follows.count(f -> f.uid == 2 && f.followUid == 1));
		}

		// More tasks: a row opens the review screen with the task's release time, which only
		// the publisher may use.
		home.findViewById(R.id.div_taskmore).performClick();
		Intent more = shadowOf(home).getNextStartedActivity();
		assertEquals("1", more.getStringExtra("homeuid"));
		UserTaskListActivity taskList = start(UserTaskListActivity.class, more);
		ListView all = (ListView) taskList.findViewById(R.id.listview);
		waitUntil(() -> rows(all) == 3);
		all.performItemClick(all.getChildAt(0), 0, 0);
		Intent review = shadowOf(taskList).getNextStartedActivity();
		// Row 0 is task 3, so the "more" list puts the highest seeded task id first.
		assertEquals("3", review.getStringExtra("taskid"));
		// The limit time handed to the review screen is the store's formatted release time of that
		// same task.
		assertEquals(backend.store().time(backend.store().tasks.get(3).releaseTime), review.getStringExtra("limittime"));
		ShadowToast.reset();
		MyTaskCheckActivity check = start(MyTaskCheckActivity.class, review);
		assertEquals("只有任务发布者可以审核", waitForToast());
		assertEquals(View.VISIBLE, check.findViewById(R.id.nodata_div).getVisibility());

		// More scenes: the user's scenes, not their tasks.
		home.findViewById(R.id.div_docmore).performClick();
		more = shadowOf(home).getNextStartedActivity();
		assertEquals(UserDocumentListActivity.class.getName(), more.getComponent().getClassName());
		UserDocumentListActivity docList = start(UserDocumentListActivity.class, more);
		ListView scenes = (ListView) docList.findViewById(R.id.listview);
		waitUntil(() -> rows(scenes) == 1);
		assertEquals("周末去爬山", text(scenes.getChildAt(0), R.id.doc_content));

		// left within the pull to refresh's delay: the closed list shows no loading dialog
		docList.onRefresh((PullDownScrollView) docList.findViewById(R.id.refresh_root));
		docList.findViewById(R.id.content_bar_back).performClick();
		int dialogs = ShadowDialog.getShownDialogs().size();
		// 2100 ms of virtual time outlasts the refresh delay, so a dialog the refresh would still
		// open has had its chance to appear.
		advance(2100);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/** A later page of scenes refused (the session ended meanwhile) is loaded by the next scroll. */
	@Test
	public void refusedLaterPageOfScenesLoadsOnTheNextScroll() {
		UserRec me = loginAs(2);
		synchronized (backend.store()) {
			// Twelve scenes against a first page of ten leave two for the second page: the test
			// waits for 10 rows, then 12.
			for (int n = 1; n <= 12; n++) {
				DocumentRec d = new DocumentRec();
				d.uid = 1;
				d.content = "第" + n + "篇";
				d.createTime = backend.store().now();
				backend.store().documents.add(d);
			}
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDocumentListActivity.class);
		i.putExtra("homeuid", "1");
		UserDocumentListActivity docList = start(UserDocumentListActivity.class, i);
		ListView scenes = (ListView) docList.findViewById(R.id.listview);
		waitUntil(() -> rows(scenes) == 10);
		MyScrollView scroll = (MyScrollView) docList.findViewById(R.id.home_scroll);
		synchronized (backend.store()) {
			// Changing the stored session code while the app keeps the old one makes its next
			// request look like a session ended elsewhere.
			me.scode = "stale";
		}
		ShadowToast.reset();
		advance(100);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		assertEquals("登录已失效，请重新登录", waitForToast());
		synchronized (backend.store()) {
			// Restores the seed session code so the retried page is accepted.
			me.scode = "seedscode0002";
		}
		// Scrolling back to the top first makes the next scroll to the bottom a new scroll rather
		// than a position the view already holds.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		waitUntil(() -> rows(scenes) == 12);
	}
}
