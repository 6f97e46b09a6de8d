/*
 * Opens screens that sit outside the main flows and checks them against data in the store. The
 * first test covers the map screen with and without a login, the shortcut screen and the exchange
 * detail. The other two drive the product list, by category and by search keyword. addProduct()
 * adds products to the store config under its lock, products() builds the list intent from a
 * filter key, value and title, and product() reads the product id from each row's tag.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.lantenix.lexiang.commonlib.ui.MyLinearLayoutForListView;
import com.lantenix.lexiang.model.ProductListModel;
import com.lantenix.lexiang.shortcut_lib.ShortcutActivity;
import com.lantenix.lexiang.ui.MyScrollView;
import com.lantenix.lexiang.ui.PullDownScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Config;

/** The declared screens that nothing in this version starts. */
public class OtherScreensTest extends AppTestBase {

	@Test
	public void mapShortcutAndExchangeDetailShowTheirScreens() {
		// Built directly, without a login: the screen must finish itself and start the login
		// screen.
		MapViewActivity guestMap = Robolectric.buildActivity(MapViewActivity.class).create().get();
		assertTrue(guestMap.isFinishing());
		assertEquals(LoginActivityNew.class.getName(), waitForStart(guestMap).getComponent().getClassName());

		loginAs(2);
		MapViewActivity map = start(MapViewActivity.class);
		assertTrue(map.findViewById(R.id.bmapView) instanceof MapView);
		map.findViewById(R.id.content_bar_back).performClick();
		assertTrue(map.isFinishing());

		ShortcutActivity shortcut = start(ShortcutActivity.class);
		// The content view holds a single child and the screen stays open.
		assertEquals(1, ((ViewGroup) shortcut.findViewById(android.R.id.content)).getChildCount());
		assertFalse(shortcut.isFinishing());

		ExchangeRecordDetailActivity detail = start(ExchangeRecordDetailActivity.class);
		assertEquals("兑换详情", text(detail, R.id.content_bar_title).getText().toString());
		detail.findViewById(R.id.content_bar_back).performClick();
		assertTrue(detail.isFinishing());
	}

	private void addProduct(String id, String name, String price, String quan, String sales) {
		Config.Product p = new Config.Product();
		p.productId = id;
		p.cid = "1";
		p.productName = name;
		// Image path and coupon link are built from the id, so each product's coupon address is
		// known in advance.
		p.image = "/img/product" + id + ".png";
		p.marketPrice = price;
		p.quan = quan;
		p.couponClickurl = "https://www.example.com/coupon/" + id;
		p.sellCount = sales;
		synchronized (backend.store()) {
			backend.store().config.products.add(p);
		}
	}

	private static String product(MyLinearLayoutForListView list, int row) {
		return ((ProductListModel) list.getChildAt(row).getTag()).getProductId();
	}

	private static Intent products(String key, String value, String title) {
		return new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra(key, value)
				.putExtra("cname", title);
	}

	@Test
	public void productListSortsPagesOpensCouponsAndRefreshes() {
		// with seed product 1, twelve products in category 1; the newer the dearer, the fewer sold
		for (int i = 101; i <= 111; i++) {
			// For i from 101 to 111 the price is i−50 (51 to 61) and sales are (112−i)×10 (110
			// down to 10), so 101 is cheapest and sells most of the added ones, and 111 is dearest
			// and sells least.
			addProduct(String.valueOf(i), "数码配件" + i, String.valueOf(i - 50), "满50元减5元", String.valueOf((112 - i) * 10));
		}
		loginAs(2);
		// The controller is kept so that the lifecycle can be stepped later.
		ActivityController<ProductListActivity> controller = Robolectric.buildActivity(ProductListActivity.class,
				products("cid", "1", "数码")).setup();
		ProductListActivity a = controller.get();
		MyLinearLayoutForListView list = (MyLinearLayoutForListView) a.findViewById(R.id.joblist_listviewnew);
		waitUntil(() -> list.getChildCount() == 10);
		assertEquals("数码", text(a, R.id.content_bar_title).getText().toString());
		// 111 was added last, so newest first puts it on top.
		assertEquals("111", product(list, 0)); // newest first

		MyScrollView scroll = (MyScrollView) a.findViewById(R.id.home_scroll);
		advance(100);
		// Scrolling to the content's full height reaches the bottom and loads the second page of
		// two.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		waitUntil(() -> list.getChildCount() == 12);
		// The seed product is the oldest, so it ends the twelve rows.
		assertEquals("1", product(list, 11));

		a.findViewById(R.id.lbl_quanhoujia).performClick(); // price after the coupon, lowest first
		// All added products share one coupon, so the post-coupon order follows the price: 101 at
		// 51 leads, and the list restarts at 10 rows.
		waitUntil(() -> list.getChildCount() == 10 && product(list, 0).equals("101"));
		a.findViewById(R.id.lbl_xiaoliang).performClick(); // sales, lowest first
		// 111 with 10 sold, then 110 with 20.
		waitUntil(() -> product(list, 0).equals("111") && product(list, 1).equals("110"));
		a.findViewById(R.id.lbl_xiaoliang).performClick(); // sales, highest first
		// Seed product 1 leads by highest sales, so it sells more than 110's 110.
		waitUntil(() -> product(list, 0).equals("1"));

		list.getChildAt(0).performClick(); // no Taobao app: the coupon page opens
		Intent coupon = waitForStart(a);
		assertEquals(Intent.ACTION_VIEW, coupon.getAction());
		// Row 0 is product 1 after the last sort, hence its coupon address.
		assertEquals("https://www.example.com/coupon/1", coupon.getDataString());

		controller.pause().stop().restart().start().resume(); // back from the coupon page
		addProduct("120", "新款充电宝", "89", "10元无条件券", "99999");
		// 120 sells 99999, so it comes first under the highest-sales order still in effect.
		a.onRefresh((PullDownScrollView) a.findViewById(R.id.refresh_root));
		// 2000 ms of virtual time lets the pull-to-refresh delay pass.
		advance(2000);
		waitUntil(() -> product(list, 0).equals("120"));
	}

	@Test
	public void searchListsOnlyMatchingProducts() {
		loginAs(2);
		ProductListActivity found = start(ProductListActivity.class, products("keyword", "耳机", "搜索结果"));
		MyLinearLayoutForListView list = (MyLinearLayoutForListView) found.findViewById(R.id.joblist_listviewnew);
		// Only seed product 1 matches 耳机.
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("搜索结果", text(found, R.id.content_bar_title).getText().toString());
		assertEquals("1", product(list, 0));

		ShadowToast.reset();
		ProductListActivity none = start(ProductListActivity.class, products("keyword", "冰箱", "搜索结果"));
		// A search with no match shows this toast and no rows.
		assertEquals("没有更多数据", waitForToast());
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.joblist_listviewnew)).getChildCount());
	}
}
