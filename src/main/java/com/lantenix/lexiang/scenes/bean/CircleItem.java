/*
 * Holds one scene as a mutable value that DocumentDetailActivity edits in place. The three list
 * fields start as empty lists, so readers can loop over photos, favorters and comments without a
 * null check unless a setter replaces one with null. goodNum and replyNum are stored apart from
 * the list sizes, and callers change them alongside the lists.
 */
package com.lantenix.lexiang.scenes.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One scene (document): its author, text, pictures, likes and comments.
 */
public class CircleItem {
    private String id;
    private User user;
    private String content;
    private String createTime;
    private String city;
    /**
     * The getters return these lists themselves, so adding or removing through them changes this
     * item.
     */
    private List<String> photos = new ArrayList<String>();
    private int goodNum;
    private int replyNum;
    private boolean clickGood;
    private List<FavortItem> favorters = new ArrayList<FavortItem>();
    private List<CommentItem> comments = new ArrayList<CommentItem>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public boolean isClickGood() {
        return clickGood;
    }

    public void setClickGood(boolean clickGood) {
        this.clickGood = clickGood;
    }

    public List<FavortItem> getFavorters() {
        return favorters;
    }

    public void setFavorters(List<FavortItem> favorters) {
        this.favorters = favorters;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public void setComments(List<CommentItem> comments) {
        this.comments = comments;
    }

    /**
     * The like of the given user, or null when that user has not liked this scene (as far as the
     * loaded list shows).
     */
    public FavortItem findFavort(String uid) {
        // A null uid never matches, and neither does a like without a user. The first match in
        // list order is returned, so with two likes by the same user the earlier one comes back.
        for (FavortItem item : favorters) {
            if (item.getUser() != null && uid != null && uid.equals(item.getUser().getId())) {
                return item;
            }
        }
        return null;
    }
}
