package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.usercontroler.UserAppealActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import backend.AppealRec;
import backend.OrderRec;

/** Appeal (task page → 任务申诉): a participant whose screenshot for task 2 was refused. */
public class AppealTest extends AppTestBase {

	/**
	 * No reason, then no picture, are refused; a failed upload is answered and closes the dialog;
	 * with both the picture is uploaded and the appeal kept.
	 */
	@Test
	public void appealWithReasonAndScreenshot() {
		Bimp.tempSelectBitmap.clear();
		loginAs(2);
		OrderRec o = new OrderRec();
		o.tid = 2;
		o.uid = 2;
		o.status = OrderRec.REFUSED;
		o.reason = "截图不清晰";
		o.screenshot = "/img/shot.png";
		backend.store().orders.add(o);

		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserAppealActivity.class);
		i.putExtra("taskid", "2");
		UserAppealActivity a = start(UserAppealActivity.class, i);
		assertEquals("请填写申诉理由", clickForToast(a, R.id.appeal_btn_submit));
		type(a, R.id.input_appealtext, "截图是清晰的，请重新审核");
		assertEquals("请上传任务截图", clickForToast(a, R.id.appeal_btn_submit));

		// The add cell → the popup's camera → a photo comes back.
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		waitUntil(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(1, Bimp.tempSelectBitmap.size());

		// The upload fails (the photo file is gone): the appeal goes without a picture, is
		// refused, and the loading dialog closes; with the file back it goes through.
		File shot = new File(Bimp.tempSelectBitmap.get(0).getImagePath());
		File aside = new File(shot.getPath() + ".bak");
		assertTrue(shot.renameTo(aside));
		assertEquals("请上传任务截图", clickForToast(a, R.id.appeal_btn_submit));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(aside.renameTo(shot));

		assertEquals("提交申诉成功", clickForToast(a, R.id.appeal_btn_submit));
		assertTrue(a.isFinishing());
		synchronized (backend.store()) {
			List<AppealRec> appeals = backend.store().<AppealRec>table("appeals").all();
			assertEquals(1, appeals.size());
			assertEquals(o.id, appeals.get(0).orderId);
			assertEquals("截图是清晰的，请重新审核", appeals.get(0).appeal);
			assertTrue(appeals.get(0).picture.startsWith(backend.url() + "/uploads/"));
			assertEquals(1, backend.store().uploads.size());
		}
	}

	/** A picture picked and the screen left with 返回: the next appeal starts without it. */
	@Test
	public void leftAppealTakesNoPictureAlong() {
		Bimp.tempSelectBitmap.clear();
		loginAs(2);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserAppealActivity.class);
		i.putExtra("taskid", "2");
		ActivityController<UserAppealActivity> left = Robolectric.buildActivity(UserAppealActivity.class, i).setup();
		UserAppealActivity a = left.get();
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		waitUntil(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertEquals(1, Bimp.tempSelectBitmap.size());
		a.findViewById(R.id.content_bar_back).performClick();
		left.pause().stop().destroy();

		UserAppealActivity next = start(UserAppealActivity.class, i);
		GridView nextGrid = (GridView) next.findViewById(R.id.noScrollgridview);
		waitUntil(() -> nextGrid.getChildCount() > 0);
		assertEquals(1, nextGrid.getChildCount()); // the add cell alone
		assertEquals(0, Bimp.tempSelectBitmap.size());
	}
}
