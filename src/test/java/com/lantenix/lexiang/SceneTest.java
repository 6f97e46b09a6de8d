/*
 * Exercises a scene published by user 1 from the side of user 2. The detail screen is opened as a
 * message would open it, and the test likes and unlikes the scene, follows its author, comments
 * and answers. It then deletes its own comment and checks that a blank comment is refused. It also
 * taps the like and follow buttons on a row of user 1's home page and opens the scene from that
 * row. Each test seeds its own scene and checks the visible texts along with the likes, follows
 * and comments tables, read under the store's lock.
 */
package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lantenix.lexiang.scenes.activity.DocumentDetailActivity;
import com.lantenix.lexiang.usercontroler.MyHomePageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.CommentRec;
import backend.DocumentRec;
import backend.Store;

/** Scenes: the detail (DocumentDetailActivity through CirclePresenter) and the list rows' buttons. */
public class SceneTest extends AppTestBase {

	/** A scene of user 1 with one comment of theirs, as publishing and commenting leave it. */
	private DocumentRec sceneOfUser1() {
		// Everything is added under one lock, and the document goes in first because the comment
		// takes its docId from d.id.
		Store s = backend.store();
		synchronized (s) {
			DocumentRec d = new DocumentRec();
			d.uid = 1;
			d.content = "今天的晚霞真好看";
			d.cityname = "北京";
			d.createTime = s.now();
			s.documents.add(d);
			CommentRec c = new CommentRec();
			c.docId = d.id;
			c.uid = 1;
			c.content = "欢迎评论";
			c.time = s.now();
			s.comments.add(c);
			return d;
		}
	}

	/** The scene as a message opens it: docid, lat, lng, ctype. */
	private DocumentDetailActivity openFromMessage(DocumentRec d) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentDetailActivity.class);
		// lat and lng are empty strings while ctype is an int; opening waits until the content
		// text is filled, which shows the detail has loaded.
		intent.putExtra("docid", String.valueOf(d.id)).putExtra("lat", "").putExtra("lng", "").putExtra("ctype", 0);
		DocumentDetailActivity a = start(DocumentDetailActivity.class, intent);
		waitUntil(() -> text(a, R.id.doc_content).getText().length() > 0);
		return a;
	}

	/**
	 * Reads the comment text of the i-th child of the comment list, which follows the order shown,
	 * starting with the seeded comment.
	 */
	private static String comment(DocumentDetailActivity a, int i) {
		return text(((LinearLayout) a.findViewById(R.id.doc_comments)).getChildAt(i), R.id.comment_text);
	}

	/**
	 * Clears toasts before typing and sending, so that the caller's waitForToast sees this send's
	 * answer.
	 */
	private void send(DocumentDetailActivity a, String words) {
		ShadowToast.reset();
		type(a, R.id.circleEt, words);
		a.findViewById(R.id.sendIv).performClick();
	}

	@Test
	public void aSceneIsLikedFollowedCommentedAnsweredAndACommentDeleted() {
		loginAs(2);
		DocumentRec d = sceneOfUser1();
		DocumentDetailActivity a = openFromMessage(d);
		assertEquals("乐享官方", text(a, R.id.doc_username).getText().toString());
		assertEquals("评论（1）", text(a, R.id.doc_replynum).getText().toString());
		// The seeded comment is shown with its author's name, here seed user 1.
		assertEquals("乐享官方：欢迎评论", comment(a, 0));

		// Like, then take it back.
		a.findViewById(R.id.btn_sendgoodpost).performClick();
		// The count reads "推（1）" and the favorite list names user 2; a second tap takes the like
		// back to zero, as the store check at 636 confirms.
		waitUntil(() -> text(a, R.id.doc_goodnum).getText().toString().equals("推（1）"));
		assertEquals("小乐", text(a, R.id.doc_favorters).getText().toString());
		a.findViewById(R.id.btn_sendgoodpost).performClick();
		waitUntil(() -> text(a, R.id.doc_goodnum).getText().toString().equals("推（0）"));

		// Follow the author.
		assertEquals("关注成功", clickForToast(a, R.id.followbtn));
		assertEquals(View.GONE, a.findViewById(R.id.followbtn).getVisibility());

		// A public comment, then an answer to the author's comment.
		a.findViewById(R.id.doc_replynum).performClick();
		send(a, "真美");
		assertEquals("评论成功", waitForToast());
		assertEquals("小乐：真美", comment(a, 1));
		((LinearLayout) a.findViewById(R.id.doc_comments)).getChildAt(0).performClick();
		assertEquals("回复乐享官方：", ((EditText) a.findViewById(R.id.circleEt)).getHint().toString());
		send(a, "谢谢");
		assertEquals("评论成功", waitForToast());
		assertEquals("小乐 回复 乐享官方：谢谢", comment(a, 2));
		assertEquals("评论（3）", text(a, R.id.doc_replynum).getText().toString());

		// Own comment: delete it.
		ShadowToast.reset();
		((LinearLayout) a.findViewById(R.id.doc_comments)).getChildAt(1).performClick();
		confirmAlert();
		assertEquals("删除成功", waitForToast());
		assertEquals("小乐 回复 乐享官方：谢谢", comment(a, 1));

		Store s = backend.store();
		synchronized (s) {
			assertEquals(0, s.likes.count(l -> l.docId == d.id));
			assertEquals(1, s.follows.count(f -> f.uid == 2 && f.followUid == 1));
			assertEquals(2, s.comments.count(c -> c.docId == d.id && !c.deleted));
		}
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		loginAs(2);
		DocumentRec d = sceneOfUser1();
		DocumentDetailActivity a = openFromMessage(d);
		a.findViewById(R.id.doc_replynum).performClick();
		// A comment of spaces only is refused and the store keeps just the seeded comment.
		send(a, "  ");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		synchronized (backend.store()) {
			assertEquals(1, backend.store().comments.count(c -> c.docId == d.id));
		}
	}

	@Test
	public void aListRowLikesAndFollowsAndOpensTheScene() {
		loginAs(2);
		DocumentRec d = sceneOfUser1();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHomePageActivity.class);
		// homeuid "1" opens user 1's page, whose single row is the seeded scene.
		MyHomePageActivity home = start(MyHomePageActivity.class, intent.putExtra("homeuid", "1"));
		ListView docs = (ListView) home.findViewById(R.id.list_mydocment);
		waitUntil(() -> docs.getAdapter() != null && docs.getChildCount() == 1);
		View row = docs.getChildAt(0);

		ShadowToast.reset();
		// Like, unlike and like again leave exactly one like by user 2, and following hides the
		// row's follow button.
		row.findViewById(R.id.btn_sendgoodpost).performClick();
		assertEquals("推成功", waitForToast());
		assertEquals("推（1）", text(row, R.id.doc_goodnum));
		ShadowToast.reset();
		row.findViewById(R.id.btn_sendgoodpost).performClick();
		assertEquals("已取消推", waitForToast());
		assertEquals("推（0）", text(row, R.id.doc_goodnum));
		ShadowToast.reset();
		row.findViewById(R.id.btn_sendgoodpost).performClick();
		assertEquals("推成功", waitForToast());
		ShadowToast.reset();
		row.findViewById(R.id.followbtn).performClick();
		assertEquals("关注成功", waitForToast());
		assertEquals(View.GONE, row.findViewById(R.id.followbtn).getVisibility());
		synchronized (backend.store()) {
			assertEquals(1, backend.store().likes.count(l -> l.docId == d.id && l.uid == 2));
			assertEquals(1, backend.store().follows.count(f -> f.uid == 2 && f.followUid == 1));
		}

		// A tap opens the scene with the row's fields.
		docs.performItemClick(row, 0, 0);
		Intent scene = shadowOf(home).getNextStartedActivity();
		assertEquals(DocumentDetailActivity.class.getName(), scene.getComponent().getClassName());
		assertEquals(String.valueOf(d.id), scene.getStringExtra("docid"));
		assertTrue(scene.hasExtra("isclickgood"));
	}
}
