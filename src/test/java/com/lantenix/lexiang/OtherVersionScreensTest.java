package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.lantenix.lexiang.commonlib.ui.MyLinearLayoutForListView;

import org.junit.Test;

/**
 * FragmentNews (with FragmentNewsPage) and FragmentShop are screens of another
 * version that this version's hall gives no place; the test hosts each in the hall's container.
 */
public class OtherVersionScreensTest extends AppTestBase {

	@Test
	public void newsScreenListsTheFeedsTagsAndNews() {
		loginAs(2);
		HallActivity hall = start(HallActivity.class);
		hall.getSupportFragmentManager().beginTransaction().add(R.id.container, new FragmentNews()).commitNow();
		ViewPager pager = (ViewPager) hall.findViewById(R.id.newspager);
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
		assertEquals("推荐", pager.getAdapter().getPageTitle(0));
		assertEquals("科技", pager.getAdapter().getPageTitle(2));
		waitUntil(() -> {
			MyLinearLayoutForListView news = (MyLinearLayoutForListView) pager.findViewById(R.id.joblist_listview);
			return news != null && news.getChildCount() == 3;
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
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

		shadowOf(hall).clearNextStartedActivities();
		screen.findViewById(R.id.shuma_lbl).performClick();
		Intent category = waitForStart(hall);
		assertEquals(ProductListActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("1", category.getStringExtra("cid"));
		((EditText) screen.findViewById(R.id.search_text)).setText("耳机");
		screen.findViewById(R.id.searchbth).performClick();
		Intent search = waitForStart(hall);
		assertEquals("耳机", search.getStringExtra("keyword"));
		assertEquals("搜索结果", search.getStringExtra("cname"));
	}
}
