/*
 * Mutable holder for one comment on a scene; every field starts null and each setter stores its
 * value without checks. DatasUtil fills it, with content already unescaped.
 */
package com.lantenix.lexiang.scenes.bean;

/**
 * One comment on a scene. toReplyUser is null for a public comment.
 */
public class CommentItem {
    private String id;
    private User user;
    /**
     * Set by DatasUtil only when to_uid is non-empty and not "0"; that user has an empty face.
     */
    private User toReplyUser;
    private String content;
    private String createTime;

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

    public User getToReplyUser() {
        return toReplyUser;
    }

    public void setToReplyUser(User toReplyUser) {
        this.toReplyUser = toReplyUser;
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
}
