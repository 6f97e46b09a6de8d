/*
 * Checks the screens that host web pages: the hall's shop tab, WebViewActivity as opened from the
 * home, the security page and a task's report, and H5WebActivity with its history and file
 * chooser. Web views are driven through Robolectric's WebView shadow: the test calls the
 * WebViewClient and WebChromeClient hooks directly and reads the last loaded URL back, and bridge
 * methods are invoked by name through call. waitForStartOf polls the started-activity queue until
 * a screen of the wanted class appears, discarding the others. Toasts are reset before each bridge
 * call so waitForToast reads the new one.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lantenix.lexiang.publish.H5WebActivity;
import com.lantenix.lexiang.usercontroler.MySecurityActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;


/** The "夺宝" tab, the web pages of WebViewActivity, and H5WebActivity. */
@Config(shadows = ShadowMediaImages.class)
public class WebPagesTest extends TaskTestBase {

	/**
	 * The URL the screen last asked this web view to load, as recorded by the shadow.
	 */
	private static String loaded(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The next activity that a started, skipping others it started first. */
	private Intent waitForStartOf(Activity a, Class<? extends Activity> cls) {
		// A one-slot array lets the lambda hand the found intent back out of waitUntil.
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			// Each poll consumes one started intent; intents of other classes are dropped, so a
			// later call cannot see them.
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void shopTabAsksAGuestToLogIn() {
		GuestHallActivity hall = start(GuestHallActivity.class);
		hall.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		waitForStartOf(hall, LoginActivityNew.class);
		// Tapping the shop tab as a guest opens the login screen and leaves the first tab
		// selected.
		assertEquals(0, hall.getTabHost().getCurrentTab());
	}

	@Test
	public void shopTabShowsTheShopWithTheUidAndItsBridgeSavesImagesAndLooksForWechat() {
		loginAs(2);
		HallActivity hall = start(HallActivity.class);
		hall.getMainTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		waitUntil(() -> hall.findViewById(R.id.browser) != null);
		assertEquals("夺宝", text(hall, R.id.content_bar_title).getText().toString());
		assertEquals("https://1.shop.example/?uid=2", loaded(hall, R.id.browser));

		// Links of the shop stay in the tab; others, and the shop over cleartext, open outside.
		WebView web = (WebView) hall.findViewById(R.id.browser);
		// A https link on the shop's own host loads inside the tab; the same host over http and
		// any other host are sent to an outside ACTION_VIEW instead, leaving the loaded URL
		// unchanged.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://1.shop.example/item?id=7");
		assertEquals("https://1.shop.example/item?id=7", loaded(hall, R.id.browser));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://1.shop.example/item?id=8");
		assertEquals("http://1.shop.example/item?id=8", waitForStart(hall).getDataString());
		assertEquals("https://1.shop.example/item?id=7", loaded(hall, R.id.browser));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/prize");
		Intent out = waitForStart(hall);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://www.example.com/prize", out.getDataString());

		Object page = shadowOf(web).getJavascriptInterface("chudian");
		File album = new File(Environment.getExternalStorageDirectory(), "chuxiang");
		// only the pictures: the image loaders keep their cache in a folder inside it
		int saved = album.exists() ? album.listFiles(File::isFile).length : 0;
		ShadowToast.reset();
		// savelocal takes one string of URLs separated by a comma; two URLs must add two files,
		// counted against the number present before so earlier files do not matter.
		call(page, "savelocal", backend.url() + "/img/prize1.png?w=40&h=40," + backend.url() + "/img/prize2.png");
		assertEquals("已保存到本地相册", waitForToast());
		assertEquals(saved + 2, album.listFiles(File::isFile).length);
		ShadowToast.reset();
		call(page, "openwechat");
		// With no app to answer, openwechat only shows this toast.
		assertEquals("没有找到微信", waitForToast());
	}

	@Test
	public void homeSlideAndHomeAdOpenTheirPages() {
		// An ad with blank task fields and a web address must open that address in
		// WebViewActivity.
		Map<String, String> ad = new LinkedHashMap<String, String>();
		ad.put("t_share_pic", "/img/homeadv.png");
		ad.put("t_id", "");
		ad.put("t_app_class", "");
		ad.put("t_app_webclass", "https://www.example.com/spring");
		synchronized (backend.store()) {
			backend.store().config.homeAdv = ad;
		}
		loginAs(2);
		HallActivity hall = start(HallActivity.class);
		ImageView[] slide = new ImageView[1];
		// The assignment inside the condition keeps the found image for after the wait; the slide
		// is matched by its tag containing the image's file name.
		waitUntil(() -> (slide[0] = findByTag(hall.findViewById(R.id.slideshowView), "slide2.png")) != null);
		slide[0].performClick();
		WebViewActivity activity = start(WebViewActivity.class, waitForStartOf(hall, WebViewActivity.class));
		assertEquals("活动", text(activity, R.id.content_bar_title).getText().toString());
		assertEquals("https://www.example.com/activity", loaded(activity, R.id.webview));
		activity.findViewById(R.id.content_bar_back).performClick();
		assertTrue(activity.isFinishing());

		// Until the home's ad has arrived, a tap opens MakeMoneyActivity; then the ad's page.
		Intent[] adPage = new Intent[1];
		// Each poll taps the ad again and consumes what it started, dropping MakeMoneyActivity
		// until the ad's page is opened.
		waitUntil(() -> {
			hall.findViewById(R.id.homeadvimg).performClick();
			Intent i = shadowOf(hall).getNextStartedActivity();
			adPage[0] = i != null && i.getComponent().getClassName().equals(WebViewActivity.class.getName()) ? i : null;
			return adPage[0] != null;
		});
		WebViewActivity adActivity = start(WebViewActivity.class, adPage[0]);
		// The ad's page opens with an empty title.
		assertEquals("", text(adActivity, R.id.content_bar_title).getText().toString());
		assertEquals("https://www.example.com/spring", loaded(adActivity, R.id.webview));
	}

	/**
	 * Depth-first search returning the first image, in child order, whose tag contains the text,
	 * or null if none does.
	 */
	private static ImageView findByTag(View v, String suffix) {
		if (v instanceof ImageView && v.getTag() != null && v.getTag().toString().contains(suffix)) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = findByTag(((ViewGroup) v).getChildAt(i), suffix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void receivingAccountPageOpensFromTheSecurityPage() {
		loginAs(2);
		MySecurityActivity security = start(MySecurityActivity.class);
		security.findViewById(R.id.wxaccount_area).performClick();
		WebViewActivity activity = start(WebViewActivity.class, waitForStartOf(security, WebViewActivity.class));
		assertEquals("绑定收款账号", text(activity, R.id.content_bar_title).getText().toString());
		// The receiving-account page carries the viewer's uid.
		assertEquals(backend.url() + "/Show/bindwxpage?uid=2", loaded(activity, R.id.webview));
	}

	@Test
	public void taskDataReportOpensWithTheViewersSession() {
		loginAs(2);
		TaskInfoActivity task = start(TaskInfoActivity.class, taskIntent(TaskInfoActivity.class, "1", "3"));
		// reportClick is the bridge call the task page makes; the report URL must carry the
		// viewer's uid and scode and the task's type from the intent.
		call(bridge(task), "reportClick");
		WebViewActivity activity = start(WebViewActivity.class, waitForStartOf(task, WebViewActivity.class));
		assertEquals("数据详情", text(activity, R.id.content_bar_title).getText().toString());
		assertEquals(backend.url() + "/Show/report/1?uid=2&scode=seedscode0002&tasktype=3",
				loaded(activity, R.id.webview));
	}

	@Test
	public void h5PageLoadsTheAssetAndGoesBackThroughItsHistory() throws Exception {
		loginAs(2);
		H5WebActivity h5 = start(H5WebActivity.class);
		assertEquals("微任务信息", text(h5, R.id.content_bar_title).getText().toString());
		// The H5 screen loads a bundled asset page rather than a backend URL.
		assertEquals("file:///android_asset/html/test.html", loaded(h5, R.id.browser));

		WebView web = (WebView) h5.findViewById(R.id.browser);
		shadowOf(web).pushEntryToHistory(loaded(h5, R.id.browser)); // the WebView's history
		String next = backend.url() + "/Show/show2/1";
		// A link clicked on the page must load in the same web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next); // a link on the page
		assertEquals(next, loaded(h5, R.id.browser));
		shadowOf(web).pushEntryToHistory(next);
		// With two history entries, back returns to the asset page and the screen stays open; the
		// title bar's back button then finishes it regardless of history.
		h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("file:///android_asset/html/test.html", web.getUrl());
		assertTrue(!h5.isFinishing());
		h5.findViewById(R.id.content_bar_back).performClick();
		assertTrue(h5.isFinishing());
	}

	@Test
	public void h5FileChooserHandsTheChosenPictureToThePage() {
		loginAs(2);
		H5WebActivity h5 = start(H5WebActivity.class);
		WebView web = (WebView) h5.findViewById(R.id.browser);
		Uri[][] given = new Uri[1][];
		ValueCallback<Uri[]> input = value -> given[0] = value;

		// Gallery
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更改头像", shadowOf(dialog).getTitle().toString());
		// Item 1 of the dialog is the gallery; its pick intent is wrapped in a chooser under
		// EXTRA_INTENT.
		shadowOf(dialog).clickOnItem(1);
		Intent chooser = shadowOf(h5).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The picked picture's URI reaches the page as a one-element array.
		shadowOf(h5).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		assertArrayEquals(new Uri[] { picture }, given[0]);

		// Backed out of the gallery, or cancelled in the dialog: the page hears "no file".
		given[0] = new Uri[0];
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		chooser = shadowOf(h5).getNextStartedActivityForResult().intent;
		shadowOf(h5).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		waitUntil(() -> given[0] == null);
		given[0] = new Uri[0];
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, null);
		// Cancelling the dialog must also answer the page with null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> given[0] == null);
	}
}
