/*
 * Holder for one like: its id and its user, null until set; DatasUtil fills one per "goods" entry.
 */
package com.lantenix.lexiang.scenes.bean;

/**
 * One like ("推") on a scene.
 */
public class FavortItem {
    private String id;
    private User user;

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
}
