/*
 * Posts scenes through PublishDocumentActivity and checks the DocumentRec the backend stores. The
 * screen is either opened from the hall through openFromHall, with backToHall delivering its
 * result and toast, or started on its own. locateAt supplies the fix that ends up in lat, lng and
 * cityname. chooseProvince taps a province in the dialog by name. The refused-post test swaps the
 * user's scode under the store lock to make the backend reject the post, then puts it back.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lantenix.lexiang.commonlib.model.ProvinceItem;
import com.lantenix.lexiang.scenes.activity.PublishDocumentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.DocumentRec;
import backend.UserRec;

/**
 * Posting a scene (FragmentPublish → PublishDocumentActivity): text with #topics#, pictures, the
 * province and the place, and what happens after a refused post.
 */
public class PublishDocumentTest extends PublishScreens {

	@Test
	public void sceneIsPostedWithTopicsPicturePlaceAndProvince() throws Exception {
		UserRec me = loginAs(2);
		locateAt("30.2741", "120.1551", "杭州市");
		File photo = picture("lake.png");
		Activity scene = openFromHall(R.id.pub_document);
		EditText input = (EditText) scene.findViewById(R.id.input_documentinfo);
		// Typing and then erasing a character runs the input's text handling through a deletion
		// before the real text is set.
		input.setText("x");
		input.getText().delete(0, 1);
		// The two #topics# are stored in order as the comma-joined tags "#春游#,#周末#".
		input.setText("今天 #春游# 去西湖 #周末#");
		pickFromAlbum(scene, R.id.noScrollgridview, photo);
		chooseProvince(scene, "浙江");
		assertEquals("发布到: 浙江", text(scene, R.id.checkbox_area).getText().toString());
		// The place dialog is opened and then cancelled, so no place is chosen; the post still
		// carries the location fix.
		scene.findViewById(R.id.shareLocation).performClick();
		Dialog places = ShadowDialog.getLatestDialog();
		waitUntil(() -> true);
		places.cancel();

		scene.findViewById(R.id.content_bar_right).performClick();
		assertEquals("您的现场，发布成功", backToHall(scene));
		synchronized (backend.store()) {
			DocumentRec d = backend.store().documents.last(x -> x.uid == me.id);
			assertTrue(d.content.contains("#春游# 去西湖"));
			assertEquals("#春游#,#周末#", d.tags);
			// The stored provid is the id the list gives 浙江, not its name.
			assertEquals("7", d.provid);
			assertEquals("30.2741", d.lat);
			assertEquals("120.1551", d.lng);
			assertEquals("杭州市", d.cityname);
			assertEquals(1, d.pics.size());
			// The HTML content ends with a markdown image of the first picture's full URL.
			assertTrue(d.htmlcontent.endsWith("![](" + backend.url() + d.pics.get(0) + ")"));
		}
	}

	@Test
	public void tooLongOrRefusedPostsCloseTheLoadingDialogAndCanBeSentAgain() {
		UserRec me = loginAs(2);
		Activity scene = start(PublishDocumentActivity.class);
		type(scene, R.id.input_documentinfo, "路口积水很深");
		// Refused before any province is chosen.
		assertEquals("请选择匿名动态发布到哪里！", clickForToast(scene, R.id.content_bar_right));
		chooseProvince(scene, "北京");
		// 501 characters is one over the 500 limit.
		type(scene, R.id.input_documentinfo, "积".repeat(501));
		assertEquals("字数超限，不能超过500字", clickForToast(scene, R.id.content_bar_right));
		// After a refusal the loading dialog must be closed, or the screen could not be sent
		// again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		type(scene, R.id.input_documentinfo, "路口积水很深");
		synchronized (backend.store()) {
			// With a stale scode the backend refuses the post as an expired login and stores
			// nothing.
			me.scode = "stale";
		}
		assertEquals("登录已失效，请重新登录", clickForToast(scene, R.id.content_bar_right));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, backend.store().documents.size());

		synchronized (backend.store()) {
			// With the seeded scode back, the same screen sends successfully and finishes with
			// "发布成功" in its result.
			me.scode = "seedscode0002";
		}
		scene.findViewById(R.id.content_bar_right).performClick();
		waitUntil(scene::isFinishing);
		assertEquals("发布成功", shadowOf(scene).getResultIntent().getStringExtra("msg"));
		assertEquals(1, backend.store().documents.size());
	}

	@Test
	public void sceneSentWithoutOpeningThePlaceCarriesTheLocationFix() {
		UserRec me = loginAs(2);
		locateAt("30.2741", "120.1551", "杭州市");
		Activity scene = start(PublishDocumentActivity.class);
		type(scene, R.id.input_documentinfo, "路口积水很深");
		chooseProvince(scene, "浙江");
		scene.findViewById(R.id.content_bar_right).performClick();
		// This time the place dialog is never opened, and the stored document still holds the fix.
		waitUntil(scene::isFinishing);
		synchronized (backend.store()) {
			DocumentRec d = backend.store().documents.last(x -> x.uid == me.id);
			assertEquals("30.2741", d.lat);
			assertEquals("120.1551", d.lng);
			assertEquals("杭州市", d.cityname);
		}
	}

	/** "发布到" opens the province list; taps the named one. */
	private void chooseProvince(Activity scene, String name) {
		scene.findViewById(R.id.shareArea).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		AdapterView<?> list = (AdapterView<?>) dialog.findViewById(R.id.listview);
		// The province list is filled asynchronously.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ProvinceItem) list.getAdapter().getItem(i)).getProvName().equals(name)) {
				// The click passes no view, with position and id both i.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test when no province has that name.
		throw new AssertionError("no province " + name);
	}
}
