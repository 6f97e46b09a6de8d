/*
 * Holds one award record. Every field is marked @Expose, so a Gson set to skip unmarked fields
 * still maps them from keys of the same name. All ten values are strings, including addtime, award
 * and status, so any date, amount or status comparison needs parsing or string matching by the
 * caller.
 */
package com.lantenix.lexiang.model;

import com.google.gson.annotations.Expose;
import com.lantenix.lexiang.commonlib.model.BaseModel;

/**
 * Status appears twice, as status and statustr. They are separate fields filled independently, and
 * nothing here keeps them consistent.
 */
public class UserTaskAwardModel extends BaseModel{
    @Expose
    private String addtime;
    @Expose
    private String award;
    @Expose
    private String childuid;
    @Expose
    private String face;
    @Expose
    private String id;
    @Expose
    private String memo;
    @Expose
    private String status;
    @Expose
    private String statustr;
    @Expose
    private String taskname;
    @Expose
    private String tid;

    /**
     * Accessors only return and store references; an absent key leaves its field null.
     */
    public String getAddtime() {
        return addtime;
    }

    public String getAward() {
        return award;
    }

    public String getChilduid() {
        return childuid;
    }

    public String getFace() {
        return face;
    }

    public String getId() {
        return id;
    }

    public String getMemo() {
        return memo;
    }

    public String getStatus() {
        return status;
    }

    public String getStatustr() {
        return statustr;
    }

    public String getTaskname() {
        return taskname;
    }

    public String getTid() {
        return tid;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public void setChilduid(String childuid) {
        this.childuid = childuid;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatustr(String statustr) {
        this.statustr = statustr;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
