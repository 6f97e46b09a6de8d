package com.lantenix.lexiang.scenes.utils;

import com.lantenix.lexiang.commonlib.util.EmojiCharacterUtil;
import com.lantenix.lexiang.scenes.bean.CircleItem;
import com.lantenix.lexiang.scenes.bean.CommentItem;
import com.lantenix.lexiang.scenes.bean.FavortItem;
import com.lantenix.lexiang.scenes.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the document JSON of the Document endpoints into CircleItems. A document carries the
 * fields of model.DocumentListModel (docid, uid, uname, face, sex, age, content, cityname,
 * usersendtime, commentnum, likednum, eachother, isclickgood, juli, listpic / docpic), plus
 * "comments" ([{commentid, content, addtime, owner{uid, uname, face}, to_uid, touname}]) and
 * "goods" ([{id, uid, uname, face}]) when the endpoint sends them. Texts were sent escaped with
 * EmojiCharacterUtil.escape and are turned back with reverse.
 */
public class DatasUtil {

    /**
     * One document (the "data" object of getDocument), as a list of one item.
     */
    public static List<CircleItem> createCircleData(String json) throws JSONException {
        List<CircleItem> list = new ArrayList<CircleItem>();
        list.add(createCircleItem(new JSONObject(json)));
        return list;
    }

    /**
     * A list of documents (the "items" array of getAllList / getNewmsgDocument).
     */
    public static List<CircleItem> createCircleDatas(String json) throws JSONException {
        List<CircleItem> list = new ArrayList<CircleItem>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(createCircleItem(array.getJSONObject(i)));
        }
        return list;
    }

    private static CircleItem createCircleItem(JSONObject obj) throws JSONException {
        CircleItem item = new CircleItem();
        item.setId(obj.optString("docid"));
        User user = new User(obj.optString("uid"), obj.optString("uname"), obj.optString("face"));
        user.setSex(obj.optString("sex"));
        user.setAge(obj.optString("age"));
        user.setEachother(obj.has("eachother") && !obj.isNull("eachother") ? obj.getString("eachother") : null);
        item.setUser(user);
        item.setContent(EmojiCharacterUtil.reverse(obj.optString("content")));
        item.setCreateTime(obj.optString("usersendtime"));
        item.setCity(obj.optString("cityname"));
        item.setGoodNum(toInt(obj.optString("likednum")));
        item.setReplyNum(toInt(obj.optString("commentnum")));
        item.setClickGood("true".equals(obj.optString("isclickgood")));

        List<String> photos = new ArrayList<String>();
        JSONArray pics = obj.optJSONArray("listpic");
        if (pics != null) {
            for (int i = 0; i < pics.length(); i++) {
                String url = pics.optString(i);
                if (!url.equals("")) {
                    photos.add(url);
                }
            }
        } else if (!obj.optString("docpic").equals("")) {
            photos.add(obj.optString("docpic"));
        }
        item.setPhotos(photos);

        List<CommentItem> comments = new ArrayList<CommentItem>();
        JSONArray commentArray = obj.optJSONArray("comments");
        if (commentArray != null) {
            for (int i = 0; i < commentArray.length(); i++) {
                comments.add(createCommentItem(commentArray.getJSONObject(i)));
            }
        }
        item.setComments(comments);

        List<FavortItem> favorters = new ArrayList<FavortItem>();
        JSONArray goodArray = obj.optJSONArray("goods");
        if (goodArray != null) {
            for (int i = 0; i < goodArray.length(); i++) {
                JSONObject good = goodArray.getJSONObject(i);
                FavortItem favort = new FavortItem();
                favort.setId(good.optString("id"));
                favort.setUser(new User(good.optString("uid"), good.optString("uname"), good.optString("face")));
                favorters.add(favort);
            }
        }
        item.setFavorters(favorters);
        return item;
    }

    private static CommentItem createCommentItem(JSONObject obj) {
        CommentItem comment = new CommentItem();
        comment.setId(obj.optString("commentid"));
        comment.setContent(EmojiCharacterUtil.reverse(obj.optString("content")));
        comment.setCreateTime(obj.optString("addtime"));
        JSONObject owner = obj.optJSONObject("owner");
        if (owner != null) {
            comment.setUser(new User(owner.optString("uid"), owner.optString("uname"), owner.optString("face")));
        } else {
            comment.setUser(new User(obj.optString("uid"), obj.optString("uname"), obj.optString("face")));
        }
        String toUid = obj.optString("to_uid");
        if (!toUid.equals("") && !toUid.equals("0") && !obj.isNull("to_uid")) {
            comment.setToReplyUser(new User(toUid, obj.optString("touname"), ""));
        }
        return comment;
    }

    /** The number in value; 0 when there is none (also for null). */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
