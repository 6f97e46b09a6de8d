/*
 * Publishes each kind of task from the hall's publish tab with the PublishScreens helpers.
 * openFromHall waits for the balance to load; type, chooseTags and pickDate fill the form;
 * pickFromAlbum, pickExamples and takePhoto supply pictures; backToHall returns the hall's toast.
 * Most tests first submit something the screen refuses, check the toast, then correct it and
 * publish. The publisher's last TaskRec and balance are read under the store lock. The debits show
 * user 1 starting at 5000: for example 5 × 20 = 100 leaves 4900.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lantenix.lexiang.commonlib.ui.GalleryActivity;
import com.lantenix.lexiang.publish.PublishVoteTaskStepActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import backend.TaskRec;
import backend.UserRec;

/**
 * Publishing the six kinds of task from the hall's publish tab: the form and its checks, pictures
 * from the gallery, uploads, the publish call (which debits the publisher and lists the task)
 * and the toast back in the hall.
 */
public class PublishTest extends PublishScreens {

	@Test
	public void shareTaskNeedsAPictureThenIsPublishedAndDebitsTheBalance() throws Exception {
		UserRec me = loginAs(1);
		// Three gallery pictures. Poster and extra are picked as material and extra is then
		// removed; shot becomes the example.
		File poster = picture("poster.png");
		File shot = picture("shot.png");
		File extra = picture("extra.png");
		Activity share = openFromHall(R.id.pub_task);
		assertEquals("转发任务", text(share, R.id.content_bar_title).getText().toString());

		type(share, R.id.input_tasktitle, "转发春季新品海报");
		chooseTags(share, "美食", "生活");
		pickDate(share, R.id.input_begintime);
		pickDate(share, R.id.input_endtime);
		type(share, R.id.input_taskprice, "5");
		type(share, R.id.input_tasklimit, "20");
		// The total is price × limit: 5 × 20 = 100.
		assertEquals("100", text(share, R.id.input_tasktotalprice).getText().toString());
		type(share, R.id.input_tasksharelink, "https://www.example.com/spring");
		assertEquals("请选择任务素材图片", clickForToast(share, R.id.submit_btn_submit));

		pickFromAlbum(share, R.id.noScrollgridview, poster, extra);
		AdapterView<?> grid = (AdapterView<?>) share.findViewById(R.id.noScrollgridview);
		// Tapping cell 1, the extra picture, opens the GalleryActivity preview, where it is
		// deleted and the change confirmed.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult preview = shadowOf(share).getNextStartedActivityForResult();
		Activity gallery = Robolectric.buildActivity(GalleryActivity.class, preview.intent).setup().get();
		gallery.findViewById(R.id.gallery_del).performClick();
		gallery.findViewById(R.id.gallery_ok).performClick();
		shadowOf(share).receiveResult(preview.intent, shadowOf(gallery).getResultCode(), null);
		// One picture is left, plus the add cell that always sits last in the grid.
		assertEquals(2, grid.getAdapter().getCount());
		pickExamples(share, R.id.examplepiclist, shot);
		share.findViewById(R.id.submit_btn_submit).performClick();
		assertEquals("您的转发任务，发布成功", backToHall(share));

		synchronized (backend.store()) {
			TaskRec t = backend.store().tasks.last(x -> x.uid == me.id);
			assertEquals("转发春季新品海报", t.name);
			assertEquals("1", t.type);
			// The tags are compared as sets, so their order does not matter.
			assertEquals(new HashSet<String>(Arrays.asList("美食", "生活")), new HashSet<String>(t.tags));
			assertEquals(20, t.count);
			// A date picked without turning the year wheel is today.
			assertEquals(LocalDate.now().toString(), t.startTime);
			assertEquals("https://www.example.com/spring", t.shareLink);
			assertTrue(t.pictures.get(0).startsWith("/uploads/"));
			assertTrue(t.examples.get(0).startsWith("/uploads/"));
			// Two uploads: the remaining material picture and the example.
			assertEquals(2, backend.store().uploads.size());
			assertTrue(t.running(backend.store()));
			assertEquals(0, me.balance.compareTo(new BigDecimal("4900")));
		}
	}

	@Test
	public void clickTaskChecksItsLinkAndNeedsNoPicture() {
		UserRec me = loginAs(1);
		Activity click = openFromHall(R.id.pub_clicktask);
		type(click, R.id.input_tasktitle, "点击活动页");
		chooseTags(click, "热门");
		pickDate(click, R.id.input_begintime);
		pickDate(click, R.id.input_endtime);
		type(click, R.id.input_taskprice, "2");
		type(click, R.id.input_tasklimit, "10");
		type(click, R.id.input_taskinfo, "打开链接浏览10秒");
		type(click, R.id.input_tasksharelink, "www.example.com");
		// A link without a scheme is refused.
		assertEquals("请填写正确格式的分享链接", clickForToast(click, R.id.submit_btn_submit));

		type(click, R.id.input_tasksharelink, "https://www.example.com/page");
		click.findViewById(R.id.submit_btn_submit).performClick();
		assertEquals("您的悬赏曝光，发布成功", backToHall(click));
		synchronized (backend.store()) {
			TaskRec t = backend.store().tasks.last(x -> x.uid == me.id);
			assertEquals("3", t.type);
			// A click task keeps its link in media and needs no picture.
			assertEquals("https://www.example.com/page", t.media);
			assertEquals("打开链接浏览10秒", t.info);
			assertEquals(Collections.singletonList("热门"), t.tags);
			assertTrue(t.pictures.isEmpty());
			// The debit is 2 × 10 = 20.
			assertEquals(0, me.balance.compareTo(new BigDecimal("4980")));
		}
	}

	@Test
	public void shortVideoTaskChecksTheVideoLinkAndSendsTheAd() throws Exception {
		UserRec me = loginAs(1);
		File cover = picture("cover.png");
		Activity movie = openFromHall(R.id.pub_guanyingtask);
		type(movie, R.id.input_tasktitle, "看新品视频");
		pickDate(movie, R.id.input_begintime);
		pickDate(movie, R.id.input_endtime);
		type(movie, R.id.input_taskprice, "3");
		type(movie, R.id.input_tasklimit, "10");
		type(movie, R.id.input_taskmedialink, "ftp://www.example.com/v.mp4");
		// An ftp address is refused as a video link.
		assertEquals("请填写正确格式的视频地址(MP4格式)", clickForToast(movie, R.id.submit_btn_submit));

		type(movie, R.id.input_taskmedialink, "https://www.example.com/v/1.mp4");
		// The ad dialog's fields become the first adv entry, and the label confirms the ad was
		// filled.
		movie.findViewById(R.id.lbl_vedioadv).performClick();
		Dialog ad = ShadowDialog.getLatestDialog();
		((EditText) ad.findViewById(R.id.input_second)).setText("5");
		((EditText) ad.findViewById(R.id.input_text)).setText("新品上市");
		((EditText) ad.findViewById(R.id.input_imgurl)).setText("https://www.example.com/ad.png");
		((EditText) ad.findViewById(R.id.input_advlink)).setText("https://www.example.com/buy");
		ad.findViewById(R.id.submit_btn_submit).performClick();
		assertEquals("已填写弹出广告", text(movie, R.id.lbl_vedioadv).getText().toString());
		pickFromAlbum(movie, R.id.noScrollgridview, cover);
		movie.findViewById(R.id.submit_btn_submit).performClick();
		assertEquals("您的观影任务，发布成功", backToHall(movie));

		synchronized (backend.store()) {
			TaskRec t = backend.store().tasks.last(x -> x.uid == me.id);
			assertEquals("5", t.type);
			assertEquals("https://www.example.com/v/1.mp4", t.media);
			// The tag "小视频" is set without chooseTags.
			assertEquals(Collections.singletonList("小视频"), t.tags);
			assertEquals(1, t.examples.size());
			assertEquals("5", t.adv.get(0).get("second"));
			assertEquals("https://www.example.com/buy", t.adv.get(0).get("advlink"));
			// The debit is 3 × 10 = 30.
			assertEquals(0, me.balance.compareTo(new BigDecimal("4970")));
		}
	}

	@Test
	public void filmReviewTaskWantsTensAndSendsItsStartDate() throws Exception {
		UserRec me = loginAs(1);
		File still = picture("still.png");
		Activity film = openFromHall(R.id.pub_yingpingtask);
		type(film, R.id.input_tasktitle, "写一篇新片影评");
		// The start date is one year ahead.
		pickDate(film, R.id.input_begintime, 1);
		pickDate(film, R.id.input_endtime);
		type(film, R.id.input_taskprice, "15");
		type(film, R.id.input_tasklimit, "5");
		pickFromAlbum(film, R.id.noScrollgridview, still);
		// 15 is not a multiple of 10, and neither is 105, so both are refused.
		assertEquals("曝光币/次必须是大于等于10的倍数", clickForToast(film, R.id.submit_btn_submit));
		type(film, R.id.input_taskprice, "105");
		assertEquals("曝光币/次必须是大于等于10的倍数", clickForToast(film, R.id.submit_btn_submit));

		type(film, R.id.input_taskprice, "20");
		// 20 passes the price check, but an end date of today falls before a start one year ahead.
		assertEquals("截止时间不能早于开始时间或今天", clickForToast(film, R.id.submit_btn_submit));
		pickDate(film, R.id.input_endtime, 2);
		film.findViewById(R.id.submit_btn_submit).performClick();
		assertEquals("您的影评任务，发布成功", backToHall(film));
		synchronized (backend.store()) {
			TaskRec t = backend.store().tasks.last(x -> x.uid == me.id);
			assertEquals("4", t.type);
			assertEquals(LocalDate.now().plusYears(1).toString(), t.startTime);
			assertEquals(LocalDate.now().plusYears(2).toString(), t.endTime);
			// The debit is 20 × 5 = 100.
			assertEquals(0, me.balance.compareTo(new BigDecimal("4900")));
		}
	}

	@Test
	public void likeTaskNeedsBothPictureSetsAndIsSentAsALikeTask() throws Exception {
		UserRec me = loginAs(1);
		File example = picture("example.png");
		Activity like = openFromHall(R.id.pub_jizantask);
		type(like, R.id.input_tasktitle, "朋友圈集赞");
		pickDate(like, R.id.input_begintime, 1);
		pickDate(like, R.id.input_endtime, 1);
		type(like, R.id.input_taskprice, "10");
		type(like, R.id.input_tasklimit, "3");
		// The camera's answer is a 64×48 bitmap in "data", which ends up as a JPEG upload.
		takePhoto(like, R.id.noScrollgridview);
		// The material is there, but the example picture is still missing.
		assertEquals("请选择上传示例图片", clickForToast(like, R.id.submit_btn_submit));

		pickExamples(like, R.id.examplepiclist, example);
		like.findViewById(R.id.submit_btn_submit).performClick();
		assertEquals("您的集赞任务，发布成功", backToHall(like));
		synchronized (backend.store()) {
			TaskRec t = backend.store().tasks.last(x -> x.uid == me.id);
			assertEquals("6", t.type);
			assertEquals(LocalDate.now().plusYears(1).toString(), t.startTime);
			assertEquals(1, t.pictures.size());
			assertEquals(1, t.examples.size());
			// The upload's key is the picture path with every non-digit removed.
			assertEquals("image/jpeg", backend.store().uploads.get(t.pictures.get(0).replaceAll("\\D", "")).contentType);
			assertEquals(0, me.balance.compareTo(new BigDecimal("4970")));
		}
	}

	@Test
	public void microDownloadTaskUsesCouponsSendsTheTypedAreaAndItsSteps() throws Exception {
		UserRec me = loginAs(1);
		synchronized (backend.store()) {
			me.coupons = new BigDecimal("100");
		}
		File banner = picture("banner.png");
		Activity vote = openFromHall(R.id.pub_votetask);
		// The coupons are shown as a decimal.
		assertEquals("我的抵扣券：100.0", text(vote, R.id.mycoupons).getText().toString());
		type(vote, R.id.input_tasktitle, "下载乐享助手并注册");
		vote.findViewById(R.id.input_areatitle).performClick();
		ViewGroup areas = (ViewGroup) latestPopup().getContentView().findViewById(R.id.tags_layout);
		// Choosing "其他" clears the area field so a custom area can be typed in.
		waitUntil(() -> areas.findViewWithTag("其他") != null); // the areas come from the backend
		areas.findViewWithTag("其他").performClick();
		latestPopup().getContentView().findViewById(R.id.tag_popupwindows_cancel).performClick();
		assertEquals("", text(vote, R.id.input_areatitle).getText().toString());
		type(vote, R.id.input_areatitle, "苏州");
		vote.findViewById(R.id.input_votetype).performClick();
		// The vote type dialog's item 1 is stored as votetype "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The checkbox turns submit into "下一步", so publishing goes on through a steps screen.
		vote.findViewById(R.id.checkboxxz).performClick();
		assertEquals("下一步", ((TextView) vote.findViewById(R.id.submit_btn_submit)).getText().toString());
		type(vote, R.id.input_tasksharelink, "https://www.example.com/app");
		type(vote, R.id.input_taskinfo, "下载安装后注册账号并截图");
		type(vote, R.id.input_taskprice, "20");
		type(vote, R.id.input_tasklimit, "10");
		pickFromAlbum(vote, R.id.noScrollgridview, banner);
		// 20 is refused with this toast; 30 below gets through.
		assertEquals("加急投票，金币必须大于30曝光币", clickForToast(vote, R.id.submit_btn_submit));

		type(vote, R.id.input_taskprice, "30");
		vote.findViewById(R.id.submit_btn_submit).performClick();
		// The steps screen is started once the backend answers. Its intent carries the new task's
		// "tid".
		waitUntil(() -> shadowOf(vote).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult next = shadowOf(vote).getNextStartedActivityForResult();
		assertEquals(222, next.requestCode);
		Activity steps = Robolectric.buildActivity(PublishVoteTaskStepActivity.class, next.intent).setup().get();
		((EditText) ((ViewGroup) steps.findViewById(R.id.step_layout)).getChildAt(0)).setText("在应用商店搜索乐享助手并安装");
		steps.findViewById(R.id.submit_btn_submit).performClick();
		waitUntil(steps::isFinishing);
		// The steps screen's result goes back to the vote screen, which then finishes.
		shadowOf(vote).receiveResult(next.intent, shadowOf(steps).getResultCode(), shadowOf(steps).getResultIntent());
		assertEquals("您的微任务，发布成功", backToHall(vote));

		synchronized (backend.store()) {
			TaskRec t = backend.store().tasks.last(x -> x.uid == me.id);
			assertEquals(next.intent.getStringExtra("tid"), String.valueOf(t.id));
			assertEquals("2", t.type);
			assertEquals("苏州", t.desc);
			assertEquals("1", t.vote.get("votetype"));
			assertEquals("下载任务", t.vote.get("votetag"));
			assertEquals(Collections.singletonList("在应用商店搜索乐享助手并安装"), t.steps);
			// 30 × 10 = 300: all 100 coupons are used, and the remaining 200 leaves a balance of
			// 4800.
			assertEquals(0, me.coupons.signum());
			assertEquals(0, me.balance.compareTo(new BigDecimal("4800")));
		}
	}
}
