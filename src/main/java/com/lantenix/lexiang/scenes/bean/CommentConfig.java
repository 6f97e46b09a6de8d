package com.lantenix.lexiang.scenes.bean;

/**
 * What the comment box is about to send: a public comment on the scene at circlePosition, or a
 * reply to replyUser (the author of a comment).
 */
public class CommentConfig {
    public static enum Type {
        PUBLIC, REPLY
    }

    public int circlePosition = -1;
    public Type commentType;
    public User replyUser;
}
