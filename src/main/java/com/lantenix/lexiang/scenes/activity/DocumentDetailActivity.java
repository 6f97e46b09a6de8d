/*
 * Shows one scene with its author, text, pictures, likes and comments, and keeps a local
 * CircleItem in step with the presenter's answers. onCreate checks the login and reads the user's
 * identity and position. It binds the intent's fields when they are present, so the screen is
 * filled before the network answer, then asks the presenter for the document. User actions go to
 * the presenter with CIRCLE_POSITION. The CircleContract.View callbacks edit circleItem's lists
 * and counts and rerun the matching bind method, so the views are always drawn from circleItem.
 * commentConfig, set whenever the comment box opens or closes, decides whether a sent comment is
 * public or a reply.
 */
package com.lantenix.lexiang.scenes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.ClApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.scenes.bean.CircleItem;
import com.lantenix.lexiang.scenes.bean.CommentConfig;
import com.lantenix.lexiang.scenes.bean.CommentItem;
import com.lantenix.lexiang.scenes.bean.FavortItem;
import com.lantenix.lexiang.scenes.bean.User;
import com.lantenix.lexiang.scenes.mvp.contract.CircleContract;
import com.lantenix.lexiang.scenes.mvp.presenter.CirclePresenter;
import com.lantenix.lexiang.scenes.utils.DatasUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One scene (document) with its likes and comments. Started with extra "docid" and either the
 * list row's fields (uname, face, uid, age, sex, sendtime, city, content, replynum, goodnum,
 * eachother, isclickgood), shown at once, or lat/lng (and ctype) from a message. Either way the
 * document is then loaded through CirclePresenter.loadContent. Comment, reply, like/unlike,
 * follow the author and delete one's own comment all go through the presenter.
 */
public class DocumentDetailActivity extends Activity implements CircleContract.View, View.OnClickListener {

    /** loadType of the single-document load. */
    private static final int TYPE_LOAD_CONTENT = 1;
    /** The scene's position for the presenter; this screen shows one scene. */
    private static final int CIRCLE_POSITION = 0;

    private Context context;
    private CirclePresenter presenter;
    /**
     * myName and myFace are the signed-in user's name and face, or empty strings, and they go with
     * every like and comment this screen sends.
     */
    private String uid, scode, myName, myFace;
    /**
     * Once the login check passes, lat and lng hold strings: the intent's values, else the app's
     * last location, else empty.
     */
    private String docid, lat, lng;
    /**
     * Null until the intent fields or the first load fill it. The actions and callbacks that read
     * it check for null first.
     */
    private CircleItem circleItem;
    /**
     * The config of the open comment box. Null means a public comment; updateEditTextBodyVisible
     * stores the passed config and stores null when the box closes.
     */
    private CommentConfig commentConfig;

    private ImageView faceView, sexView, goodIcon;
    private TextView nameView, ageView, timeView, cityView, contentView, goodNumView, replyNumView, favortersView;
    private Button followButton;
    private LinearLayout picLayout, commentLayout, editTextBody;
    private EditText commentInput;
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map validateMap = toolsActivity.validatelogin();
        if (validateMap.containsKey("login")) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
            return;
        } else if (validateMap.get("mtype").toString().equals("0")) {
            startActivity(new Intent(this, IdentitySelection.class));
            finish();
            return;
        }
        context = this;
        uid = validateMap.get("uid").toString();
        scode = validateMap.get("scode").toString();
        // A null user, or a null name or face, gives empty strings, so the presenter gets no null
        // for either.
        UserInfoModel me = ClApplication.getuser();
        myName = me != null && me.getuname() != null ? me.getuname() : "";
        myFace = me != null && me.getface() != null ? me.getface() : "";

        setContentView(R.layout.activity_document_detail);
        ((TextView) findViewById(R.id.content_bar_title)).setText("详情");
        findViewById(R.id.content_bar_back).setOnClickListener(this);
        faceView = (ImageView) findViewById(R.id.doc_userface);
        nameView = (TextView) findViewById(R.id.doc_username);
        sexView = (ImageView) findViewById(R.id.doc_user_sex);
        ageView = (TextView) findViewById(R.id.doc_user_age);
        timeView = (TextView) findViewById(R.id.doc_sendtime);
        cityView = (TextView) findViewById(R.id.doc_city);
        followButton = (Button) findViewById(R.id.followbtn);
        contentView = (TextView) findViewById(R.id.doc_content);
        picLayout = (LinearLayout) findViewById(R.id.doc_pics);
        goodIcon = (ImageView) findViewById(R.id.icon_goodnum);
        goodNumView = (TextView) findViewById(R.id.doc_goodnum);
        replyNumView = (TextView) findViewById(R.id.doc_replynum);
        favortersView = (TextView) findViewById(R.id.doc_favorters);
        commentLayout = (LinearLayout) findViewById(R.id.doc_comments);
        editTextBody = (LinearLayout) findViewById(R.id.editTextBody);
        commentInput = (EditText) findViewById(R.id.circleEt);
        followButton.setOnClickListener(this);
        findViewById(R.id.btn_sendgoodpost).setOnClickListener(this);
        replyNumView.setOnClickListener(this);
        findViewById(R.id.sendIv).setOnClickListener(this);
        loadingDialog = new LoadingDialog2(context);

        presenter = new CirclePresenter(this);

        Intent intent = getIntent();
        docid = intent.getStringExtra("docid");
        lat = intent.getStringExtra("lat");
        lng = intent.getStringExtra("lng");
        // If either coordinate is missing, both come from MyApplication's last location. With no
        // location both are empty strings.
        if (lat == null || lng == null) {
            LatLng location = MyApplication.getInstance().getLocation();
            lat = location != null ? String.valueOf(location.latitude) : "";
            lng = location != null ? String.valueOf(location.longitude) : "";
        }
        // The key "uname" marks a start from the document list. Its fields are bound at once and
        // replaced when update2loadData receives the document.
        if (intent.hasExtra("uname")) {
            circleItem = itemFromExtras(intent);
            bindItem();
        }
        // Sent in every case, so a start from a message with only docid and lat/lng is filled by
        // update2loadData.
        presenter.loadContent(TYPE_LOAD_CONTENT, uid, scode, docid, lat, lng);
    }

    /**
     * Counts go through DatasUtil.toInt. isclickgood means liked only when it is exactly "true",
     * so null or "1" leave the scene unliked.
     */
    private CircleItem itemFromExtras(Intent intent) {
        CircleItem item = new CircleItem();
        item.setId(docid);
        User user = new User(intent.getStringExtra("uid"), intent.getStringExtra("uname"), intent.getStringExtra("face"));
        user.setAge(intent.getStringExtra("age"));
        user.setSex(intent.getStringExtra("sex"));
        user.setEachother(intent.getStringExtra("eachother"));
        item.setUser(user);
        item.setCreateTime(intent.getStringExtra("sendtime"));
        item.setCity(intent.getStringExtra("city"));
        item.setContent(intent.getStringExtra("content"));
        item.setReplyNum(DatasUtil.toInt(intent.getStringExtra("replynum")));
        item.setGoodNum(DatasUtil.toInt(intent.getStringExtra("goodnum")));
        item.setClickGood("true".equals(intent.getStringExtra("isclickgood")));
        return item;
    }

    /**
     * Null-to-empty guard for the texts set on views.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Compares with the signed-in uid; a null user never counts as this user.
     */
    private boolean isMine(User user) {
        return user != null && uid.equals(user.getId());
    }

    private void bindItem() {
        if (circleItem == null) {
            return;
        }
        User user = circleItem.getUser();
        nameView.setText(text(user.getName()));
        ageView.setText(text(user.getAge()));
        // Any sex other than exactly "女", including null, shows the male icon.
        sexView.setImageResource("女".equals(user.getSex()) ? R.drawable.doc_sex_female : R.drawable.doc_sex_male);
        // The placeholder face is set first and replaced only when a face address is present.
        faceView.setImageResource(R.drawable.icon_user_001);
        if (user.getFace() != null && !user.getFace().equals("")) {
            ImageLoader.getInstance().displayImage(user.getFace(), faceView);
        }
        timeView.setText(text(circleItem.getCreateTime()));
        cityView.setText(text(circleItem.getCity()));
        contentView.setText(text(circleItem.getContent()));
        // As in the document list: the button shows only for a known, not yet followed author.
        String eachother = user.getEachother();
        // eachother null gives hidden, "true" gives hidden, and the user's own document gives
        // hidden; only another author with a non-null value other than "true" shows the button.
        followButton.setVisibility(eachother == null || eachother.equals("true") || isMine(user) ? View.GONE : View.VISIBLE);

        // Cleared before filling, so a second bind (after the load replaces the intent data) does
        // not duplicate pictures.
        picLayout.removeAllViews();
        for (String url : circleItem.getPhotos()) {
            ImageView picture = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_document_pic, picLayout, false);
            picLayout.addView(picture);
            ImageLoader.getInstance().displayImage(url, picture);
        }
        picLayout.setVisibility(circleItem.getPhotos().isEmpty() ? View.GONE : View.VISIBLE);

        bindFavorters();
        bindComments();
    }

    private void bindFavorters() {
        // With goodNum 4 the label reads 推（4）. The icon shows the active state when clickGood is
        // set.
        goodNumView.setText("推（" + circleItem.getGoodNum() + "）");
        goodIcon.setImageResource(circleItem.isClickGood() ? R.drawable.doc_goodnum_actived : R.drawable.doc_goodnum);
        StringBuilder names = new StringBuilder();
        for (FavortItem favort : circleItem.getFavorters()) {
            // Names are joined with a full-width comma. A like with no user adds an empty name, so
            // A, (no user), B gives "A，，B".
            if (names.length() > 0) {
                names.append("，");
            }
            names.append(favort.getUser() != null ? text(favort.getUser().getName()) : "");
        }
        favortersView.setText(names);
        favortersView.setVisibility(names.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void bindComments() {
        // The label shows the stored replyNum, not comments.size().
        replyNumView.setText("评论（" + circleItem.getReplyNum() + "）");
        commentLayout.removeAllViews();
        List<CommentItem> comments = circleItem.getComments();
        for (int i = 0; i < comments.size(); i++) {
            // Final so that the row's click listener can use it.
            final CommentItem comment = comments.get(i);
            View row = LayoutInflater.from(context).inflate(R.layout.item_document_comment, commentLayout, false);
            TextView commentText = (TextView) row.findViewById(R.id.comment_text);
            TextView commentTime = (TextView) row.findViewById(R.id.comment_time);
            String name = comment.getUser() != null ? text(comment.getUser().getName()) : "";
            // A reply reads "A 回复 B：text" and a plain comment reads "A：text".
            if (comment.getToReplyUser() != null) {
                name += " 回复 " + text(comment.getToReplyUser().getName());
            }
            commentText.setText(name + "：" + text(comment.getContent()));
            commentTime.setText(text(comment.getCreateTime()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping one's own comment offers deletion. Tapping anyone else's opens the
                    // box as a reply to that comment's author.
                    if (isMine(comment.getUser())) {
                        confirmDeleteComment(comment);
                    } else {
                        CommentConfig config = new CommentConfig();
                        config.circlePosition = CIRCLE_POSITION;
                        config.commentType = CommentConfig.Type.REPLY;
                        config.replyUser = comment.getUser();
                        presenter.showEditTextBody(config);
                    }
                }
            });
            commentLayout.addView(row);
        }
    }

    private void confirmDeleteComment(final CommentItem comment) {
        new AlertDialog.Builder(context)
                .setMessage("删除这条评论？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // update2DeleteComment later drops the comment from the local list by this
                        // id.
                        presenter.deleteComment(CIRCLE_POSITION, comment.getId(), uid, scode);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void toggleGood() {
        if (circleItem == null) {
            return;
        }
        // The liked state picks the call. An unlike passes this user's favort id from the loaded
        // list, or an empty string when none is found; update2DeleteFavort also matches by user.
        if (circleItem.isClickGood()) {
            FavortItem mine = circleItem.findFavort(uid);
            presenter.deleteFavort(CIRCLE_POSITION, mine != null ? mine.getId() : "", docid, uid, scode);
        } else {
            presenter.addFavort(CIRCLE_POSITION, docid, uid, scode, myName, myFace);
        }
    }

    /**
     * The text is trimmed, so whitespace-only input is rejected.
     */
    private void sendComment() {
        String content = commentInput.getText().toString().trim();
        if (content.equals("")) {
            Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // With no open config, for example after closing the box cleared it, the comment goes out
        // as PUBLIC.
        if (commentConfig == null) {
            commentConfig = new CommentConfig();
            commentConfig.circlePosition = CIRCLE_POSITION;
            commentConfig.commentType = CommentConfig.Type.PUBLIC;
        }
        // The dialog stays up until update2AddComment, showtoast or showError hides it.
        showLoading("正在发送");
        presenter.addComment(content, commentConfig, uid, scode, docid, myName, myFace);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.content_bar_back) {
            finish();
        } else if (id == R.id.followbtn) {
            if (circleItem != null) {
                presenter.addFollow(CIRCLE_POSITION, uid, scode, circleItem.getUser());
            }
        } else if (id == R.id.btn_sendgoodpost) {
            toggleGood();
        } else if (id == R.id.doc_replynum) {
            // Tapping the reply count opens the box for a public comment.
            CommentConfig config = new CommentConfig();
            config.circlePosition = CIRCLE_POSITION;
            config.commentType = CommentConfig.Type.PUBLIC;
            presenter.showEditTextBody(config);
        } else if (id == R.id.sendIv) {
            sendComment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open comment box, then the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && editTextBody.getVisibility() == View.VISIBLE) {
            updateEditTextBodyVisible(View.GONE, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // recycle and the dialog dismiss both run before super.onDestroy.
        if (presenter != null) {
            presenter.recycle();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    // ---- CircleContract.View ----

    @Override
    public void update2AddFavorite(int circlePosition, FavortItem addItem) {
        // Appends the new like, raises the count by one and marks the scene liked, then redraws
        // only the likes row: goodNum 4 becomes 5.
        if (circleItem == null) {
            return;
        }
        circleItem.getFavorters().add(addItem);
        circleItem.setGoodNum(circleItem.getGoodNum() + 1);
        circleItem.setClickGood(true);
        bindFavorters();
    }

    @Override
    public void update2AddFollow(int circlePosition, User doctUser) {
        if (circleItem != null) {
            // The author is replaced by the presenter's copy, and the button is hidden even when
            // circleItem is null.
            circleItem.setUser(doctUser);
        }
        followButton.setVisibility(View.GONE);
    }

    @Override
    public void update2AddComment(int circlePosition, CommentItem addItem) {
        // The dialog from sendComment is closed first. Then the box is emptied and closed, which
        // also clears commentConfig, so the next comment defaults to public.
        hideLoading();
        if (circleItem != null) {
            circleItem.getComments().add(addItem);
            circleItem.setReplyNum(circleItem.getReplyNum() + 1);
            bindComments();
        }
        commentInput.setText("");
        updateEditTextBodyVisible(View.GONE, null);
    }

    @Override
    public void update2DeleteCircle(String circleId) {
        // Deleting the whole scene closes this screen.
        finish();
    }

    @Override
    public void update2DeleteFavort(int circlePosition, String id) {
        if (circleItem == null) {
            return;
        }
        Iterator<FavortItem> iterator = circleItem.getFavorters().iterator();
        while (iterator.hasNext()) {
            FavortItem favort = iterator.next();
            // A like is removed when its id matches a non-empty given id or when it belongs to
            // this user, so an empty id still removes one's own like. The count falls by exactly
            // one however many likes are removed, and never below zero: 0 stays 0, 3 becomes 2.
            if ((id != null && !id.equals("") && id.equals(favort.getId())) || isMine(favort.getUser())) {
                iterator.remove();
            }
        }
        circleItem.setGoodNum(Math.max(0, circleItem.getGoodNum() - 1));
        circleItem.setClickGood(false);
        bindFavorters();
    }

    @Override
    public void update2DeleteComment(int circlePosition, String commend_id) {
        if (circleItem == null) {
            return;
        }
        Iterator<CommentItem> iterator = circleItem.getComments().iterator();
        while (iterator.hasNext()) {
            // Every comment with this id is removed, and each removal lowers replyNum by one,
            // clamped at zero.
            if (commend_id.equals(iterator.next().getId())) {
                iterator.remove();
                circleItem.setReplyNum(Math.max(0, circleItem.getReplyNum() - 1));
            }
        }
        bindComments();
    }

    @Override
    public void update2loadData(int loadType, List<CircleItem> datas) {
        hideLoading();
        if (datas != null && !datas.isEmpty()) {
            // Only the first document is used. A blank id is filled from the intent's docid so
            // that later calls still name the document. A null or empty list leaves the intent
            // data on screen.
            circleItem = datas.get(0);
            if (circleItem.getId() == null || circleItem.getId().equals("")) {
                circleItem.setId(docid);
            }
            bindItem();
        }
    }

    @Override
    public void showtoast(String msg) {
        hideLoading();
        // The loading dialog is hidden in every case. Empty messages are dropped, and nothing is
        // shown once the screen is finishing.
        if (!isFinishing() && msg != null && !msg.equals("")) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        // The passed config replaces the stored one, so closing with null makes later sends
        // public.
        this.commentConfig = commentConfig;
        editTextBody.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // A reply shows the target in the hint, e.g. 回复A：; anything else gets the generic
            // hint.
            if (commentConfig != null && commentConfig.commentType == CommentConfig.Type.REPLY
                    && commentConfig.replyUser != null) {
                commentInput.setHint("回复" + text(commentConfig.replyUser.getName()) + "：");
            } else {
                commentInput.setHint("说点什么吧");
            }
            commentInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            hideKeyboard();
        }
    }

    @Override
    public void showLoading(String title) {
        // Does nothing when the dialog is already showing, so the first call's title stays.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setTitle(title);
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showError(String msg) {
        showtoast(msg);
    }
}
