/*
 * Holds one task record as read from JSON by Gson. Every field carries @Expose, so a Gson set to
 * exclude fields without that annotation still reads and writes all of them. Keys must equal the
 * field names, and the accessors pass values through with no checks, conversion or copying. Most
 * values, including taskAward, taskTotalprice and taskReleaseTime, are kept as strings, so callers
 * parse them when they need numbers.
 */
package com.lantenix.lexiang.model;

import com.google.gson.annotations.Expose;
import com.lantenix.lexiang.commonlib.model.BaseModel;

import java.util.List;
import java.util.Map;

public class TaskListModel extends BaseModel{

    @Expose
    private String canJoin;
    /**
     * This is a primitive, so a record without this key reads as false rather than null. The
     * getter is named getIsscreenshot, not isIsscreenshot.
     */
    @Expose
    private boolean isscreenshot;
    @Expose
    private String joinUser;
    @Expose
    private String shareChannel;
    @Expose
    private String taskAward;
    @Expose
    private String taskDetail;
    @Expose
    private String taskDetailInfo;
    /**
     * A list stays null when its key is absent, so callers check for null before iterating. An
     * empty JSON array gives an empty list instead.
     */
    @Expose
    private List<String> taskElement;
    /**
     * Also a primitive: a missing key leaves 0, which cannot be told apart from an explicit 0.
     */
    @Expose
    private int taskHot;
    @Expose
    private String taskId;
    @Expose
    private String taskInfo;
    @Expose
    private List<String> taskJUserInfo;
    @Expose
    private String taskLimitMedia;
    @Expose
    private String taskLimitTime;
    @Expose
    private String taskMediaLink;
    @Expose
    private List<String> taskMediaPic;
    @Expose
    private String taskName;
    @Expose
    private String taskProgress;
    @Expose
    private String taskReleaseTime;
    @Expose
    private String taskShareLink;
    @Expose
    private List<String> taskSharePic;
    @Expose
    private String taskShareText;
    @Expose
    private String taskStatus;
    @Expose
    private String taskTotalprice;
    @Expose
    private String taskType;
    @Expose
    private String taskUid;
    @Expose
    private String taskUserStatus;
    /**
     * Each element is one JSON object, read as a map from its property names to string values.
     */
    @Expose
    private List<Map<String,String>> taskVedioAdv;
    @Expose
    private String userHead;
    @Expose
    private String userName;

    public String getCanJoin() {
        return canJoin;
    }

    /**
     * Returns the primitive directly, so the result is false both when the JSON held false and
     * when the key was missing.
     */
    public boolean getIsscreenshot() {
        return isscreenshot;
    }

    public String getJoinUser() {
        return joinUser;
    }

    public String getShareChannel() {
        return shareChannel;
    }

    public String getTaskAward() {
        return taskAward;
    }

    public String getTaskDetail() {
        return taskDetail;
    }

    public String getTaskDetailInfo() {
        return taskDetailInfo;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * model. The same holds for every list getter here.
     */
    public List<String> getTaskElement() {
        return taskElement;
    }

    public int getTaskHot() {
        return taskHot;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskInfo() {
        return taskInfo;
    }

    public List<String> getTaskJUserInfo() {
        return taskJUserInfo;
    }

    public String getTaskLimitMedia() {
        return taskLimitMedia;
    }

    public String getTaskLimitTime() {
        return taskLimitTime;
    }

    public String getTaskMediaLink() {
        return taskMediaLink;
    }

    public List<String> getTaskMediaPic() {
        return taskMediaPic;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskProgress() {
        return taskProgress;
    }

    public String getTaskReleaseTime() {
        return taskReleaseTime;
    }

    public String getTaskShareLink() {
        return taskShareLink;
    }

    public List<String> getTaskSharePic() {
        return taskSharePic;
    }

    public String getTaskShareText() {
        return taskShareText;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getTaskTotalprice() {
        return taskTotalprice;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getTaskUid() {
        return taskUid;
    }

    public String getTaskUserStatus() {
        return taskUserStatus;
    }

    /**
     * The inner maps are returned as stored too, so editing one edits the model's data.
     */
    public List<Map<String, String>> getTaskVedioAdv() {
        return taskVedioAdv;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Setters store the given reference as is. Passing null clears the value, and a list passed in
     * stays shared with the caller.
     */
    public void setCanJoin(String canJoin) {
        this.canJoin = canJoin;
    }

    public void setIsscreenshot(boolean isscreenshot) {
        this.isscreenshot = isscreenshot;
    }

    public void setJoinUser(String joinUser) {
        this.joinUser = joinUser;
    }

    public void setShareChannel(String shareChannel) {
        this.shareChannel = shareChannel;
    }

    public void setTaskAward(String taskAward) {
        this.taskAward = taskAward;
    }

    public void setTaskDetail(String taskDetail) {
        this.taskDetail = taskDetail;
    }

    public void setTaskDetailInfo(String taskDetailInfo) {
        this.taskDetailInfo = taskDetailInfo;
    }

    public void setTaskElement(List<String> taskElement) {
        this.taskElement = taskElement;
    }

    /**
     * Any int is accepted, including negatives; no range is enforced.
     */
    public void setTaskHot(int taskHot) {
        this.taskHot = taskHot;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskInfo(String taskInfo) {
        this.taskInfo = taskInfo;
    }

    public void setTaskJUserInfo(List<String> taskJUserInfo) {
        this.taskJUserInfo = taskJUserInfo;
    }

    public void setTaskLimitMedia(String taskLimitMedia) {
        this.taskLimitMedia = taskLimitMedia;
    }

    public void setTaskLimitTime(String taskLimitTime) {
        this.taskLimitTime = taskLimitTime;
    }

    public void setTaskMediaLink(String taskMediaLink) {
        this.taskMediaLink = taskMediaLink;
    }

    public void setTaskMediaPic(List<String> taskMediaPic) {
        this.taskMediaPic = taskMediaPic;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskProgress(String taskProgress) {
        this.taskProgress = taskProgress;
    }

    public void setTaskReleaseTime(String taskReleaseTime) {
        this.taskReleaseTime = taskReleaseTime;
    }

    public void setTaskShareLink(String taskShareLink) {
        this.taskShareLink = taskShareLink;
    }

    public void setTaskSharePic(List<String> taskSharePic) {
        this.taskSharePic = taskSharePic;
    }

    public void setTaskShareText(String taskShareText) {
        this.taskShareText = taskShareText;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskTotalprice(String taskTotalprice) {
        this.taskTotalprice = taskTotalprice;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTaskUid(String taskUid) {
        this.taskUid = taskUid;
    }

    public void setTaskUserStatus(String taskUserStatus) {
        this.taskUserStatus = taskUserStatus;
    }

    public void setTaskVedioAdv(List<Map<String, String>> taskVedioAdv) {
        this.taskVedioAdv = taskVedioAdv;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
