package com.lantenix.lexiang.scenes.bean;

/**
 * The author of a scene, of a comment or of a like. eachother is the follow state the server
 * reports for the author ("true" once the current user follows them).
 */
public class User {
    private String id;
    private String name;
    private String face;
    private String sex;
    private String age;
    private String eachother;

    public User(String id, String name, String face) {
        this.id = id;
        this.name = name;
        this.face = face;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFace() {
        return face;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getEachother() {
        return eachother;
    }

    public void setEachother(String eachother) {
        this.eachother = eachother;
    }
}
