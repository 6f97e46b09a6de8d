/*
 * Checks the about screen, the update check and the tutorials by clicking through live activities
 * against the test backend. Answers arrive on other threads, so each check waits with waitUntil,
 * and every read of backend.store() holds its lock. The version settings in store().config.version
 * decide whether AppUpdater finds a newer build.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.LogRec;
import backend.UserRec;

/** About and update (AboutMeActivity, AppUpdater), and the tutorials. */
public class AboutTest extends UserScreenTestBase {

	@Test
	public void aboutScreenSendsItsAdRequestAndSaysTheAppIsUpToDate() {
		UserRec u = loginAs(2);
		AboutMeActivity about = open(userTab(u), R.id.user_aboutme, AboutMeActivity.class);
		assertEquals("关于我们", text(about, R.id.content_bar_title).getText().toString());
		// The ad request is sent on its own after the screen opens, so the test waits until
		// exactly one log of kind "ad" has been recorded before reading its parameters.
		waitUntil(() -> {
			synchronized (backend.store()) {
				return backend.store().logs.count(l -> l.kind.equals("ad")) == 1;
			}
		});
		synchronized (backend.store()) {
			LogRec ad = backend.store().logs.last(l -> l.kind.equals("ad"));
			assertEquals("app", ad.params.get("adtype"));
			assertEquals("android", ad.params.get("os"));
			assertTrue(ad.params.containsKey("width") && ad.params.containsKey("nettype"));
		}
		// With the default version settings the manual check toasts that the app is up to date and
		// opens no dialog.
		assertEquals("当前已是最新版本", clickForToast(about, R.id.checkVersion));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewerVersionIsOfferedAtStartAndOnRequest() {
		synchronized (backend.store()) {
			// A versioncode of 2 is expected to be above the build's own versionCode, so
			// AppUpdater offers the download; the relative url is completed with
			// HttpHelper.theurlnew, which points at the backend.
			backend.store().config.version.versioncode = 2;
			backend.store().config.version.versionname = "1.1";
			backend.store().config.version.desc = "修复若干问题";
			backend.store().config.version.url = "/download/lexiang-1.1.apk";
		}
		loginAs(2);
		// Opening the hall runs the silent start-up check; it still shows the offer dialog,
		// because the manual flag only decides whether toasts appear.
		HallActivity hall = start(HallActivity.class);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The title joins the fixed prefix and versionname with a space, since versionname is not
		// empty.
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		assertEquals("修复若干问题", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !offer.isShowing());
		hall.finish();

		// Reset so the next wait sees only the dialog of the manual check, not the one just
		// dismissed.
		ShadowAlertDialog.reset();
		AboutMeActivity about = start(AboutMeActivity.class);
		about.findViewById(R.id.checkVersion).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ShadowToast.reset();
		// The positive button dismisses the dialog and hands the completed url to DownFileHelper;
		// the test waits for its start toast.
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowToast.showedToast("开始下载..."));
		assertFalse(again.isShowing());
		// the version's file is downloaded and handed to the installer
		assertEquals("application/vnd.android.package-archive", waitForStart(about).getType());

		// a file the server does not have fails the download and installs nothing
		synchronized (backend.store()) {
			// A path the backend does not serve, so the same steps now end in the download failure
			// toast and no started installer.
			backend.store().config.version.url = "/apk/lexiang-1.2.apk";
		}
		ShadowAlertDialog.reset();
		about.findViewById(R.id.checkVersion).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirmAlert();
		waitUntil(() -> ShadowToast.showedToast("下载失败,请检查网络"));
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void tutorialsTurnTheirPagesAndCloseAfterTheLast() {
		UserRec u = loginAs(2);
		UserTutorialsActivity tutorials = open(userTab(u), R.id.user_tutorials, UserTutorialsActivity.class);
		assertEquals("新手教程", text(tutorials, R.id.content_bar_title).getText().toString());
		ViewPager pages = (ViewPager) tutorials.findViewById(R.id.viewpager);
		// Four pages: the first three clicks move to pages 1, 2 and 3, and the fourth, on the last
		// page, finishes the activity.
		assertEquals(4, pages.getAdapter().getCount());
		for (int page = 1; page <= 3; page++) {
			tutorials.findViewById(R.id.enter_button).performClick();
			assertEquals(page, pages.getCurrentItem());
		}
		assertFalse(tutorials.isFinishing());
		tutorials.findViewById(R.id.enter_button).performClick();
		assertTrue(tutorials.isFinishing());
	}
}
