package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.lantenix.lexiang.commonlib.ui.AlbumActivity;
import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.ui.ImageShow;
import com.lantenix.lexiang.usercontroler.BuyScratchcardActivity;
import com.lantenix.lexiang.usercontroler.MakeMoneyActivity;
import com.lantenix.lexiang.usercontroler.MyScratchardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigDecimal;

import backend.ScratchCardRec;

/** Scratch cards: "一起赚曝光币" → 生成刮刮卡 (WeChat order), 我的刮刮卡, the card's share picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchcardTest extends AppTestBase {

	/**
	 * A card ordered with a server picture and the 10-yuan option is kept unpaid (WeChat is not
	 * installed), listed under my cards, and its share picture is shown and saved to the gallery.
	 */
	@Test
	public void orderedCardIsListedAndSharedAsPicture() {
		loginAs(2);
		MakeMoneyActivity hub = start(MakeMoneyActivity.class);
		hub.findViewById(R.id.buycard).performClick();
		Intent buy = shadowOf(hub).getNextStartedActivity();
		BuyScratchcardActivity a = start(BuyScratchcardActivity.class, buy);
		Spinner prices = (Spinner) a.findViewById(R.id.titletext);
		ViewGroup pile = (ViewGroup) a.findViewById(R.id.pileLayout);
		waitUntil(() -> prices.getAdapter() != null && pile.getChildCount() == 4);
		prices.setSelection(1);
		waitUntil(() -> "10 元".equals(text(a, R.id.text_price).getText().toString()));
		type(a, R.id.question, "夏日福利");
		a.findViewById(R.id.card_btn_submit).performClick();
		waitUntil(() -> backend.store().scratchCards.count(c -> true) == 1);
		ScratchCardRec card;
		synchronized (backend.store()) {
			card = backend.store().scratchCards.get(1);
			assertEquals(2, card.uid);
			assertEquals("夏日福利", card.text);
			assertEquals(backend.url() + "/img/scratch1.png?w=600&h=400", card.picurl);
			assertEquals(0, new BigDecimal("10").compareTo(card.amount));
			assertEquals(20, card.receivePeople);
			assertEquals("0", card.payStatus);
		}

		hub.findViewById(R.id.mycard).performClick();
		MyScratchardActivity mine = start(MyScratchardActivity.class, shadowOf(hub).getNextStartedActivity());
		ListView list = (ListView) mine.findViewById(R.id.joblist_listviewnew);
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("夏日福利", text(row, R.id.textinfo));
		assertEquals("总价：10", text(row, R.id.receivedamount));
		assertEquals("待支付", text(row, R.id.txtmemo));
		row.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(mine).getNextStartedActivity();
		assertEquals(1, share.getIntExtra("cardid", 0));

		ImageShow show = start(ImageShow.class, share);
		ImageView picture = (ImageView) show.findViewById(R.id.showimage);
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
		Bitmap bmp = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertTrue(bmp.getHeight() > bmp.getWidth());
		File folder = new File(Environment.getExternalStorageDirectory(), "chuxiang");
		// only the pictures: the image loaders keep their cache in a folder inside it
		int before = folder.exists() ? folder.listFiles(File::isFile).length : 0;
		show.findViewById(R.id.btn1).performClick();
		assertEquals("下载完成，可分享到微信/微博/QQ", waitForToast());
		File[] saved = folder.listFiles(File::isFile);
		assertNotNull(saved);
		assertEquals(before + 1, saved.length);
	}

	/**
	 * An own picture from the album whose file is gone at submit: the upload failure is told and
	 * the loading dialog closes; with the file back the card is ordered with the uploaded picture.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the album reads the gallery file
	public void failedUploadOfOwnPictureIsToldAndCanBeRetried() throws Exception {
		loginAs(2);
		File photo = PublishScreens.picture("mine.png");
		BuyScratchcardActivity a = start(BuyScratchcardActivity.class);
		ViewGroup pile = (ViewGroup) a.findViewById(R.id.pileLayout);
		waitUntil(() -> ((Spinner) a.findViewById(R.id.titletext)).getAdapter() != null && pile.getChildCount() == 4);
		type(a, R.id.question, "夏日福利");
		pile.getChildAt(3).performClick(); // the add card opens the album
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		Activity album = Robolectric.buildActivity(AlbumActivity.class, started.intent).setup().get();
		PublishScreens.checkInGrid(album, R.id.album_grid, photo);
		album.findViewById(R.id.album_ok).performClick();
		shadowOf(a).receiveResult(started.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

		File aside = new File(photo.getPath() + ".bak");
		assertTrue(photo.renameTo(aside));
		assertEquals("图片上传失败", clickForToast(a, R.id.card_btn_submit));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(aside.renameTo(photo));
		a.findViewById(R.id.card_btn_submit).performClick();
		waitUntil(Bimp.tempSelectBitmap::isEmpty); // released once the order is made
		synchronized (backend.store()) {
			assertTrue(backend.store().scratchCards.get(1).picurl.startsWith(backend.url() + "/uploads/"));
		}
	}

	/** Submitting without a slogan is stopped by the screen; no order is made. */
	@Test
	public void emptySloganIsRefused() {
		loginAs(2);
		BuyScratchcardActivity a = start(BuyScratchcardActivity.class);
		waitUntil(() -> ((Spinner) a.findViewById(R.id.titletext)).getAdapter() != null);
		a.findViewById(R.id.card_btn_submit).performClick();
		assertEquals("请填写宣传语", waitForToast());
		assertEquals(0, backend.store().scratchCards.count(c -> true));
	}

}
