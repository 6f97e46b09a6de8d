/*
 * Carries one document entry with author details and location, as a BaseModel subclass. Every
 * field carries Gson's @Expose, so a Gson instance built with excludeFieldsWithoutExposeAnnotation
 * serializes and fills all of them; without that option the annotation changes nothing. All values
 * except listpic are kept as raw strings, so counts, coordinates and flags need parsing by the
 * caller. The accessors only read and write fields; nothing is checked, defaulted or copied.
 */
package com.lantenix.lexiang.model;

import com.google.gson.annotations.Expose;
import com.lantenix.lexiang.commonlib.model.BaseModel;

import java.util.ArrayList;

public class DocumentListModel extends BaseModel {

    @Expose
    private String cityname;

    /**
     * A count kept as text, like likednum and viewnum. Comparing these as strings orders "10"
     * before "9", so parse them before sorting.
     */
    @Expose
    private String commentnum;

    @Expose
    private String create_time;

    @Expose
    private String docid;

    @Expose
    private String docpic;

    @Expose
    private String eachother;

    /**
     * Held separately from content. Nothing here derives one from the other or keeps them in step.
     */
    @Expose
    private String html_content;

    @Expose
    private String likednum;

    @Expose
    private String sendtype;

    @Expose
    private String tags;

    @Expose
    private String title;

    @Expose
    private String update_time;

    @Expose
    private String usersendtime;

    @Expose
    private String viewnum;

    @Expose
    private String face;

    @Expose
    private String uname;

    @Expose
    private String sex;

    @Expose
    private String birthday;

    /**
     * Stored next to birthday with no link between them, so changing one leaves the other stale.
     */
    @Expose
    private String age;

    /**
     * Coordinates are strings, and Double.parseDouble throws on null or non-numeric input, so
     * callers must check them before doing math with them.
     */
    @Expose
    private String lat;

    @Expose
    private String lng;

    @Expose
    private String uid;

    @Expose
    private String juli;

    @Expose
    private String content;

    /**
     * A string, not a boolean, so any truth test has to compare it against specific text.
     */
    @Expose
    private String isclickgood;

    /**
     * Null unless it is set or filled from data. When absent, iterating it without a check throws
     * NullPointerException.
     */
    @Expose
    private ArrayList<String> listpic;

    public String getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCityname() {
        return cityname;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDocid() {
        return docid;
    }

    public String getDocpic() {
        return docpic;
    }

    public String getEachother() {
        return eachother;
    }

    public String getFace() {
        return face;
    }

    public String getHtml_content() {
        return html_content;
    }

    public String getIsclickgood() {
        return isclickgood;
    }

    public String getJuli() {
        return juli;
    }

    public String getLat() {
        return lat;
    }

    public String getLikednum() {
        return likednum;
    }

    /**
     * Returns the held list itself, so a caller adding or removing entries also changes this
     * model.
     */
    public ArrayList<String> getListpic() {
        return listpic;
    }

    public String getLng() {
        return lng;
    }

    public String getSendtype() {
        return sendtype;
    }

    public String getSex() {
        return sex;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUsersendtime() {
        return usersendtime;
    }

    public String getViewnum() {
        return viewnum;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setCommentnum(String commentnum) {
        this.commentnum = commentnum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public void setDocpic(String docpic) {
        this.docpic = docpic;
    }

    public void setEachother(String eachother) {
        this.eachother = eachother;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setHtml_content(String html_content) {
        this.html_content = html_content;
    }

    public void setIsclickgood(String isclickgood) {
        this.isclickgood = isclickgood;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLikednum(String likednum) {
        this.likednum = likednum;
    }

    /**
     * Keeps the passed list as is without copying it, so later changes by the caller show through
     * getListpic.
     */
    public void setListpic(ArrayList<String> listpic) {
        this.listpic = listpic;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setUsersendtime(String usersendtime) {
        this.usersendtime = usersendtime;
    }

    public void setViewnum(String viewnum) {
        this.viewnum = viewnum;
    }


}
