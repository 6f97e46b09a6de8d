/*
 * Edits the profile and works the new-user checklist through their screens, then checks both the
 * views and the stored UserRec. Each edit screen is opened from the detail screen or the checklist
 * and saved with its content_bar_right button, and the toast it shows is read with clickForToast.
 * returnResult then hands that screen's result back so the opener shows the new value. Stored
 * fields are read under the store's lock because the backend writes them on another thread.
 * pickTags waits for the hobby tags to load and taps the first n in their shown order.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantenix.lexiang.ui.CropImage.CropImage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import backend.UploadRec;
import backend.UserRec;

/** Editing the profile and the new-user checklist. */
public class ProfileTest extends UserScreenTestBase {

	@Test
	public void profileEditsAreSavedAndShownOnReturn() {
		UserRec u = loginAs(2);
		UserDetailActivity detail = open(userTab(u), R.id.user_detail, UserDetailActivity.class);
		waitForSessionName();

		UserNormalEditActivity name = open(detail, R.id.nickname_area, UserNormalEditActivity.class);
		type(name, R.id.category_area, "乐乐");
		assertEquals("修改昵称成功", clickForToast(name, R.id.content_bar_right));
		// Without handing the result back, the detail screen would not show the new nickname.
		returnResult(detail, name);
		assertEquals("乐乐", text(detail, R.id.nickname).getText().toString());

		UserNormalEditActivity birthday = open(detail, R.id.age_area, UserNormalEditActivity.class);
		// Tapping the field opens the date picker, and btnSubmit accepts whatever date it starts
		// at. For that reason the stored birthday is checked only for its format.
		birthday.findViewById(R.id.category_area).performClick();
		birthday.findViewById(R.id.btnSubmit).performClick();
		assertEquals("修改生日成功", clickForToast(birthday, R.id.content_bar_right));
		returnResult(detail, birthday);

		ChangeSexActivity sex = open(detail, R.id.sex_area, ChangeSexActivity.class);
		sex.findViewById(R.id.malearea).performClick();
		assertEquals("修改性别成功", clickForToast(sex, R.id.content_bar_right));
		returnResult(detail, sex);
		assertEquals("男", text(detail, R.id.sex).getText().toString());

		ChangeNatureActivity hobbies = open(detail, R.id.hobby_area, ChangeNatureActivity.class);
		// Three is the fewest the hobby screen accepts; the bad-values test shows two refused.
		List<String> chosen = pickTags(hobbies, 3);
		assertEquals("修改喜好成功", clickForToast(hobbies, R.id.content_bar_right));
		returnResult(detail, hobbies);
		for (String tag : chosen) {
			assertTrue(text(detail, R.id.hobby).getText().toString().contains(tag));
		}

		synchronized (backend.store()) {
			assertEquals("乐乐", u.uname);
			// The birthday is stored as year-month-day, with one- or two-digit month and day, for
			// example "2001-5-3".
			assertTrue(u.age.matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
			assertEquals(u.age, text(detail, R.id.age).getText().toString());
			assertEquals("男", u.sex);
			// Hobbies are stored as a JSON array of strings, so Gson reads them back as a
			// String[].
			List<String> stored = Arrays.asList(new Gson().fromJson(u.nature, String[].class));
			// Exactly three tags must be stored. Their order is not checked.
			assertTrue(stored.size() == 3 && stored.containsAll(chosen));
		}
	}

	@Test
	public void aPickedAndCroppedFaceIsUploadedAsTheFirstFace() throws IOException {
		// A fresh user has no face yet, and setting one completes a new-user task.
		UserRec u = newUser("新人");
		UserDetailActivity detail = start(UserDetailActivity.class);
		detail.findViewById(R.id.face_area).performClick();
		// Item 0 of the face dialog picks from content, so the started intent must be
		// ACTION_GET_CONTENT.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = waitForStart(detail);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// A real 640×480 PNG is written to the cache, so the crop screen has a file it can decode.
		File photo = new File(detail.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(new int[640 * 480], 640, 480, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked file's Uri comes back as the picker's result, and the detail screen then
		// starts CropImage with that picture.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		CropImage crop = start(CropImage.class, waitForStart(detail));
		crop.findViewById(R.id.content_bar_right).performClick();
		// The reset makes waitForToast report the toast that follows the crop, the new-user
		// reward.
		ShadowToast.reset();
		returnResult(detail, crop);

		// The first face pays the new-user reward of 2 coins, which the wallet then shows.
		assertEquals("成功！完成新手任务获得2曝光币", waitForToast());
		MyRichesActivity wallet = start(MyRichesActivity.class);
		waitUntil(() -> "2".equals(text(wallet, R.id.wealth_view).getText().toString()));
		synchronized (backend.store()) {
			// The last upload is the cropped face, sent as PNG, and the user's face path ends with
			// its path.
			UploadRec up = backend.store().uploads.last(x -> true);
			assertEquals("image/png", up.contentType);
			assertTrue(u.face.endsWith(up.path()));
		}
	}

	@Test
	public void unchangedOrBadValuesAreNotSaved() {
		UserRec u = loginAs(2);
		UserDetailActivity detail = start(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("uname", u.uname));
		waitForSessionName();

		UserNormalEditActivity name = open(detail, R.id.nickname_area, UserNormalEditActivity.class);
		ShadowToast.reset();
		// Saving with the name unchanged must show no toast at all.
		name.findViewById(R.id.content_bar_right).performClick();
		waitUntil(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
		// The "!" breaks the letters, digits and Chinese rule, so the save is refused and the
		// screen stays open.
		type(name, R.id.category_area, "乐乐!");
		assertEquals("昵称只能由字母、数字和中文组成", clickForToast(name, R.id.content_bar_right));
		assertFalse(name.isFinishing());

		ChangeNatureActivity hobbies = open(detail, R.id.hobby_area, ChangeNatureActivity.class);
		// Two tags are one too few. Back stays enabled and closes the screen without saving.
		pickTags(hobbies, 2);
		assertEquals("请至少选择3个喜好标签", clickForToast(hobbies, R.id.content_bar_right));
		assertTrue(hobbies.findViewById(R.id.content_bar_back).isEnabled());
		hobbies.findViewById(R.id.content_bar_back).performClick();
		assertTrue(hobbies.isFinishing());
		synchronized (backend.store()) {
			// Nothing was saved: the name is unchanged and the hobbies are still a JSON array
			// holding one empty string.
			assertEquals("小乐", u.uname);
			assertEquals("[\"\"]", u.nature);
		}
	}

	@Test
	public void checklistStepsLeadToTheirScreensAndTickWhenDone() {
		UserRec u = newUser("新人");
		NewuserTaskActivity tasks = open(userTab(u), R.id.user_newtask, NewuserTaskActivity.class);
		// The rows get their listeners only once the user's task state has loaded, so the test
		// waits for that before checking them.
		waitUntil(() -> tasks.findViewById(R.id.uernatorn).hasOnClickListeners());
		waitForSessionName();
		// All six checklist rows can be tapped while their steps are still open.
		for (int row : new int[] { R.id.userfacearea, R.id.uernatorn, R.id.finishinfo, R.id.userweixin,
				R.id.userweibo, R.id.usershoukan }) {
			assertTrue(tasks.findViewById(row).hasOnClickListeners());
		}
		assertEquals("新人", started(tasks, R.id.userfacearea, UserDetailActivity.class).getStringExtra("uname"));
		started(tasks, R.id.userweixin, ShareChannelActivity.class);
		// The weixin-binding page's URL is built from the backend URL and the user's id.
		assertEquals(backend.url() + "/Show/bindwxpage?uid=" + u.id,
				started(tasks, R.id.usershoukan, WebViewActivity.class).getStringExtra("weburl"));

		ChangeNatureActivity hobbies = open(tasks, R.id.uernatorn, ChangeNatureActivity.class);
		pickTags(hobbies, 3);
		assertEquals("修改喜好成功", clickForToast(hobbies, R.id.content_bar_right));
		returnResult(tasks, hobbies);
		// Once hobbies are set, that row loses its listener. Its image switches to checkbox_task,
		// compared by constant state because getDrawable returns a new instance each time.
		waitUntil(() -> !tasks.findViewById(R.id.uernatorn).hasOnClickListeners());
		assertSame(tasks.getDrawable(R.drawable.checkbox_task).getConstantState(),
				((ImageView) tasks.findViewById(R.id.firstnatran_img)).getBackground().getConstantState());
		assertTrue(tasks.findViewById(R.id.userfacearea).hasOnClickListeners());
		// the new-user reward, once: hobbies set again pay nothing more
		ChangeNatureActivity again = start(ChangeNatureActivity.class, new Intent(hobbies.getIntent()).putExtra("categoryval", ""));
		pickTags(again, 4);
		assertEquals("修改喜好成功", clickForToast(again, R.id.content_bar_right));
		MyRichesActivity wallet = start(MyRichesActivity.class);
		// The wallet still shows 2, so the reward was paid only once.
		waitUntil(() -> "2".equals(text(wallet, R.id.wealth_view).getText().toString()));
	}

	/** Waits for the hobby tags from /user/info/favortag and taps the first n. */
	private List<String> pickTags(ChangeNatureActivity hobbies, int n) {
		ViewGroup tags = (ViewGroup) hobbies.findViewById(R.id.flow_layout);
		// The tags arrive from the backend after the screen opens.
		waitUntil(() -> tags.getChildCount() > 0);
		String[] chosen = new String[n];
		for (int i = 0; i < n; i++) {
			// The tap and the text read use the same index; n must not exceed the number of tags
			// shown.
			tags.getChildAt(i).performClick();
			chosen[i] = ((TextView) tags.getChildAt(i)).getText().toString();
		}
		return Arrays.asList(chosen);
	}
}
