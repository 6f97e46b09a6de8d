/*
 * Hosts two screens that the hall never opens by itself inside HallActivity's container, and
 * checks them against the test backend. The news tests wait for the pager to get an adapter and
 * then for its pages or rows to fill. The recommended-page test also drives the location prompts
 * and reads the stored user. The shop test counts the product grid, then reads the intents that a
 * category tap and a search start.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lantenix.lexiang.commonlib.ui.MyLinearLayoutForListView;
import com.lantenix.lexiang.dialog.TipsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.MessageRec;
import backend.UserRec;

/**
 * FragmentNews (with FragmentNewsPage) and FragmentShop are screens of another
 * version that this version's hall gives no place; the test hosts each in the hall's container.
 */
public class OtherVersionScreensTest extends AppTestBase {

	@Test
	public void newsScreenListsTheFeedsTagsAndNews() {
		loginAs(2);
		HallActivity hall = start(HallActivity.class);
		// commitNow adds the fragment synchronously, so its views exist in the hall before the
		// findViewById that follows.
		hall.getSupportFragmentManager().beginTransaction().add(R.id.container, new FragmentNews()).commitNow();
		ViewPager pager = (ViewPager) hall.findViewById(R.id.newspager);
		// The adapter can be set or filled after the backend answers, so the wait checks both that
		// it exists and that its count has reached four.
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
		assertEquals("推荐", pager.getAdapter().getPageTitle(0));
		assertEquals("科技", pager.getAdapter().getPageTitle(2));
		waitUntil(() -> {
			// The list is looked up again on every poll because the page's view may not exist
			// until the pager has laid it out.
			MyLinearLayoutForListView news = (MyLinearLayoutForListView) pager.findViewById(R.id.joblist_listview);
			return news != null && news.getChildCount() == 3;
		});
	}

	/**
	 * Without news tags the recommended page still shows. It shows the user's newest notice, asks
	 * for the location (refused on the home) and saves the fix's city once that is allowed.
	 */
	@Test
	public void recommendedPageWithoutTagsShowsTheNewestNoticeAndAsksForTheLocation() {
		UserRec user = loginAs(2);
		// The backend answers on another thread, so the store is changed under its lock. Removing
		// "newsTags" leaves the news screen with no tags to page.
		synchronized (backend.store()) {
			backend.store().seed.remove("newsTags");
			backend.store().message(2, MessageRec.SYSTEM, "0", "通知", "欢迎");
		}
		locateAt("38.04", "114.51", "石家庄市");
		denyLocation();
		HallActivity hall = start(HallActivity.class);
		answerPrompt(hall, false); // the home's own request
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog); // the home's own tip
		// Dismissing the home's tip leaves only the news page's own tip to be found showing.
		ShadowDialog.getLatestDialog().dismiss();
		synchronized (backend.store()) {
			// This notice is stored after the home has loaded, so a tip with this text can only
			// come from the news screen's own fetch.
			backend.store().message(2, MessageRec.SYSTEM, "0", "通知", "资讯上线了");
		}
		hall.getSupportFragmentManager().beginTransaction().add(R.id.container, new FragmentNews()).commitNow();
		ViewPager pager = (ViewPager) hall.findViewById(R.id.newspager);
		// With no tags the adapter still holds one page, the recommended one.
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TipsDialog && d.isShowing()
				&& "资讯上线了".contentEquals(((TextView) d.findViewById(R.id.dialog_message_body)).getText())));
		// This time the prompt is granted. The city of the fix is saved with its trailing 市
		// dropped, so "石家庄市" from locateAt is stored as "石家庄".
		answerPrompt(hall, true);
		waitUntil(() -> {
			synchronized (backend.store()) {
				return "石家庄".equals(user.place);
			}
		});
	}

	@Test
	public void shopScreenListsProductsAndOpensACategoryOrASearch() {
		loginAs(2);
		HallActivity hall = start(HallActivity.class);
		FragmentShop shop = new FragmentShop();
		hall.getSupportFragmentManager().beginTransaction().add(R.id.container, shop).commitNow();
		View screen = shop.getView();
		GridView grid = (GridView) screen.findViewById(R.id.joblist_listview);
		// The grid is found in the fragment's own view. The wait passes once the adapter holds
		// three products.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

		// Clearing the earlier starts means waitForStart returns the intent that this tap started.
		shadowOf(hall).clearNextStartedActivities();
		screen.findViewById(R.id.shuma_lbl).performClick();
		Intent category = waitForStart(hall);
		assertEquals(ProductListActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("1", category.getStringExtra("cid"));
		((EditText) screen.findViewById(R.id.search_text)).setText("耳机");
		screen.findViewById(R.id.searchbth).performClick();
		// A search starts the product list with the typed text as "keyword" and a fixed "cname".
		Intent search = waitForStart(hall);
		assertEquals("耳机", search.getStringExtra("keyword"));
		assertEquals("搜索结果", search.getStringExtra("cname"));
	}
}
