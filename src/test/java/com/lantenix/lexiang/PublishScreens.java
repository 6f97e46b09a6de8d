package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.ui.AlbumActivity;
import com.lantenix.lexiang.datepicker.LoopView.LoopView;
import com.lantenix.lexiang.ui.ExampleImage.Album1Activity;
import com.lantenix.lexiang.ui.ExampleImage.ShowAll1Photo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

import backend.Png;

/**
 * What the publish tests do as a user: open a publish screen from the hall's publish tab, fill
 * dates and tags through their pickers, pick pictures saved in the device's gallery through the
 * album screens, and carry a finished screen's result back to the hall.
 */
abstract class PublishScreens extends AppTestBase {
	protected HallActivity hall;
	protected ShadowActivity.IntentForResult publishStart;

	// ------------------------------------------------------------------ how a user gets around

	/** Opens the hall, taps the centre publish tab and then the button; returns the publish screen. */
	protected Activity openFromHall(int buttonId) {
		hall = start(HallActivity.class);
		waitUntil(() -> true);
		hall.findViewById(R.id.item_btn_publish).performClick();
		waitUntil(() -> hall.findViewById(buttonId) != null);
		hall.findViewById(buttonId).performClick();
		publishStart = shadowOf(hall).getNextStartedActivityForResult();
		assertNotNull(publishStart);
		Activity screen = Robolectric.buildActivity(classOf(publishStart.intent), publishStart.intent).setup().get();
		waitUntil(() -> true);
		// A task's screen asks for the publisher's balance as it opens and checks every submit against it.
		Field balance = balanceField(screen);
		if (balance != null) {
			waitUntil(() -> {
				try {
					return balance.getFloat(screen) > 0;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			});
		}
		return screen;
	}

	/** The field where a task's publish screen keeps the balance (0 until the backend answered). */
	private static Field balanceField(Activity screen) {
		try {
			Field f = screen.getClass().getDeclaredField("balance");
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/** Waits for the publish screen to close and hands its result to the hall; the toast shown. */
	protected String backToHall(Activity screen) {
		waitUntil(screen::isFinishing);
		ShadowToast.reset();
		shadowOf(hall).receiveResult(publishStart.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		return ShadowToast.getTextOfLatestToast();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the date field and confirms the picker, which starts at today. */
	protected void pickDate(Activity a, int fieldId) {
		pickDate(a, fieldId, 0);
	}

	/** The same, with the year wheel turned that many years on. */
	protected void pickDate(Activity a, int fieldId, int yearsAhead) {
		a.findViewById(fieldId).performClick();
		((LoopView) a.findViewById(R.id.year)).setInitPosition(yearsAhead);
		a.findViewById(R.id.btnSubmit).performClick();
		advance(1000);
	}

	/** Opens the tag popup, taps the named chips and closes it with its button. */
	protected void chooseTags(Activity a, String... names) {
		a.findViewById(R.id.input_tagtitle).performClick();
		View popup = latestPopup().getContentView();
		ViewGroup chips = (ViewGroup) popup.findViewById(R.id.tags_layout);
		waitUntil(() -> chips.getChildCount() > 0);
		for (String name : names) {
			for (int i = 0; i < chips.getChildCount(); i++) {
				TextView chip = (TextView) chips.getChildAt(i);
				if (chip.getText().toString().equals(name)) {
					chip.performClick();
				}
			}
		}
		popup.findViewById(R.id.tag_popupwindows_cancel).performClick();
	}

	protected static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the grid's add cell, then "相册" in the popup; returns the album screen's start. */
	protected ShadowActivity.IntentForResult openAlbum(Activity a, int gridId) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(gridId);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(add), add, add);
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Taps the grid's add cell, then "拍照"; the camera answers with its small "data" picture. */
	protected void takePhoto(Activity a, int gridId) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(gridId);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(add), add, add);
		latestPopup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(200, 120, 40));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
	}

	/** Task pictures: AlbumActivity over the gallery, the files checked, "完成". */
	protected void pickFromAlbum(Activity a, int gridId, File... files) {
		ShadowActivity.IntentForResult started = openAlbum(a, gridId);
		Activity album = Robolectric.buildActivity(AlbumActivity.class, started.intent).setup().get();
		checkInGrid(album, R.id.album_grid, files);
		album.findViewById(R.id.album_ok).performClick();
		assertTrue(album.isFinishing());
		shadowOf(a).receiveResult(started.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
	}

	/** Example pictures: Album1Activity's first folder, ShowAll1Photo, the files checked, "完成". */
	protected void pickExamples(Activity a, int gridId, File... files) {
		ShadowActivity.IntentForResult started = openAlbum(a, gridId);
		Activity folders = Robolectric.buildActivity(Album1Activity.class, started.intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) folders.findViewById(R.id.album_folders);
		waitUntil(() -> {
			advance(20);
			return grid.getChildCount() > 0;
		});
		grid.getChildAt(0).findViewById(R.id.file_image).performClick();
		Intent photosIntent = shadowOf(folders).getNextStartedActivity();
		Activity photos = Robolectric.buildActivity(ShowAll1Photo.class, photosIntent).setup().get();
		checkInGrid(photos, R.id.album_grid, files);
		photos.findViewById(R.id.album_ok).performClick();
		// The folder screen is gone; the photo screen's result goes on to the publish screen.
		shadowOf(a).receiveResult(started.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
	}

	protected static void checkInGrid(Activity picker, int gridId, File... files) {
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(gridId);
		for (File f : files) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				ImageItem item = (ImageItem) grid.getAdapter().getItem(i);
				if (item.getImagePath().equals(f.getAbsolutePath())) {
					grid.performItemClick(grid.getChildAt(i), i, i);
				}
			}
		}
	}

	// ------------------------------------------------------------------ pictures on the device

	/** A PNG saved into the device's gallery (MediaStore, DCIM/Camera); its file. */
	protected static File picture(String name) throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		try (Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(Png.placeholder(name, 64, 48));
		}
		return file;
	}
}
