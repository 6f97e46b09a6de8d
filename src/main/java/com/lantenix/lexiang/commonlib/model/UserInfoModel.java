/*
 * Holds one user's profile, account and social-binding data as mutable fields, and builds that
 * data from a JSON object string. StringToModel creates a fresh model, parses the text with
 * org.json and copies each key that is present into its field through the setters. Absent keys
 * leave the field initializers in place. Most text fields start as empty strings, counters start
 * as "0" and a few fields start as null. Four flag keys arrive as "yes" or some other string and
 * become Booleans, and three keys are read as ints.
 */
package com.lantenix.lexiang.commonlib.model;

import org.json.JSONObject;

public class UserInfoModel {

    /**
     * Text fields start as "" so their getters give an empty string, not null, until a setter
     * passes null; StringToModel overwrites them only for keys present in the JSON.
     */
    private String uname = "";
    private String sex = "";
    private String age = "";
    /**
     * Filled from the JSON key "telephone", not "tel".
     */
    private String tel = "";
    private String mail = "";
    private String nature = "";
    private String face = "";
    private String account = "";
    private String addr = "";
    private String birthday = "";
    /**
     * The only field StringToModel never reads; it changes only through setintroducer.
     */
    private String introducer = "";
    /**
     * Filled from the JSON key "umid" and stays 0 when that key is absent; mname below likewise
     * comes from "umname".
     */
    private int mid = 0;
    private String mname = "";
    private String money = "";
    private String nickname = "";
    private String password = "";
    private String phone = "";
    private String qq = "";
    private String uid = "";
    private String userpic = "";
    /**
     * viplv and withdraw default to 0 and are read with getInt, so a value that is not convertible
     * to an int throws during parsing instead of being stored.
     */
    private int viplv = 0;
    private int withdraw = 0;
    private String scode = "";
    private String tcode = "";
    private String place = "";
    private String oldplace = "";
    /**
     * Counters are kept as strings defaulting to "0", so a caller that converts them to numbers
     * gets 0 when the key is omitted; awardcount has no initializer and stays null instead.
     */
    private String msgcount = "0";
    private String followcount = "0";
    private String fanscount = "0";
    private String awardcount;
    private String rank = "0";
    private String logintime = "";
    /**
     * Boxed flags start false, and StringToModel sets them true only for the exact string "yes".
     * Because the type is Boolean, passing null to a setter makes the getter return null, and
     * unboxing that value would throw.
     */
    private Boolean checkmobile = false;
    /**
     * zfbaccount, balance, coupons, wxchannel, wbchannel, mtype and wxaccount have no initializer
     * and stay null unless they are set or present in the JSON.
     */
    private String zfbaccount;
    private Boolean haspaypwd = false;
    private String balance;
    private String coupons;
    private String bindopenid = "";
    private String bindwxuname = "";
    private String wxchannel;
    private String wbchannel;

    public String getWxchannel() {
        return wxchannel;
    }

    public void setWxchannel(String wxchannel) {
        this.wxchannel = wxchannel;
    }

    public String getWbchannel() {
        return wbchannel;
    }

    public void setWbchannel(String wbchannel) {
        this.wbchannel = wbchannel;
    }

    /**
     * Falls back to "1" while mtype is null, which holds until setMtype is called or the JSON
     * carries "mtype"; an explicit empty string is returned unchanged, not replaced by "1".
     */
    public String getMtype() {
        return mtype == null ? "1" : mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    /**
     * Null means unset here, which getMtype reports as "1"; declaring the field after its
     * accessors has no effect in Java.
     */
    private String mtype;

    private String wxaccount;

    private Boolean firstwb = false;

    private Boolean firstwx = false;

    public String getBindwxuname() {
        return bindwxuname;
    }

    public void setBindwxuname(String bindwxuname) {
        this.bindwxuname = bindwxuname;
    }

    public String getBindopenid() {
        return bindopenid;
    }

    public void setBindopenid(String bindopenid) {
        this.bindopenid = bindopenid;
    }

    public Boolean getFirstwb() {
        return firstwb;
    }

    public void setFirstwb(Boolean firstwb) {
        this.firstwb = firstwb;
    }

    public Boolean getFirstwx() {
        return firstwx;
    }

    public void setFirstwx(Boolean firstwx) {
        this.firstwx = firstwx;
    }

    public String getWxaccount() {
        return wxaccount;
    }

    public void setWxaccount(String wxaccount) {
        this.wxaccount = wxaccount;
    }
    public String getCoupons() {
        return coupons;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public Boolean getHaspaypwd() {
        return haspaypwd;
    }

    public void setHaspaypwd(Boolean haspaypwd) {
        this.haspaypwd = haspaypwd;
    }



    public String getZfbaccount() {
        return zfbaccount;
    }

    public void setZfbaccount(String zfbaccount) {
        this.zfbaccount = zfbaccount;
    }

    public Boolean getCheckmobile() {
        return checkmobile;
    }

    public void setCheckmobile(Boolean checkmobile) {
        this.checkmobile = checkmobile;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getAwardcount() {
        return awardcount;
    }

    public void setAwardcount(String awardcount) {
        this.awardcount = awardcount;
    }

    public String getMsgcount() {
        return msgcount;
    }

    public void setMsgcount(String msgcount) {
        this.msgcount = msgcount;
    }

    public String getFanscount() {
        return fanscount;
    }

    public void setFanscount(String fanscount) {
        this.fanscount = fanscount;
    }

    public String getFollowcount() {
        return followcount;
    }

    public void setFollowcount(String followcount) {
        this.followcount = followcount;
    }

    public String getOldplace() {
        return oldplace;
    }

    public void setOldplace(String oldplace) {
        this.oldplace = oldplace;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getTcode() {
        return tcode;
    }

    public void setTcode(String tcode) {
        this.tcode = tcode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getuname() {
        return uname;
    }

    public String getuid() {
        return uid;
    }

    public String getage() {
        return age;
    }

    public String getsex() {
        return sex;
    }

    public String getQq() {
        return qq;
    }

    public String getPhone() {
        return phone;
    }

    public String gettel() {
        return tel;
    }

    public String getmail() {
        return mail;
    }

    public String getnickname() {
        return nickname;
    }

    public String getpassword() {
        return password;
    }

    public String getaddr() {
        return addr;
    }

    public String getbirthday() {
        return birthday;
    }

    public String getnature() {
        return nature;
    }

    public String getuserpic() { return userpic; }

    public String getintroducer() {
        return introducer;
    }

    public int getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(int withdraw) {
        this.withdraw = withdraw;
    }

    public int getViplv() {
        return viplv;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setuid(String uid) {
        this.uid = uid;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setsex(String sex) {
        this.sex = sex;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setnickname(String nickname) {
        this.nickname = nickname;
    }

    public void setpassword(String password) {
        this.password = password;
    }

    public void setaddr(String addr) {
        this.addr = addr;
    }

    public void setbirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public void setuserpic(String userpic) { this.userpic = userpic; }

    public void setintroducer(String introducer) {
        this.introducer = introducer;
    }

    public void setViplv(int viplv) {
        this.viplv = viplv;
    }

    public String getmoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getface() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    /**
     * Parses str as a JSON object and copies keys in the order written below, skipping absent
     * ones. It always returns a new model, never null. Input that is not a JSON object yields all
     * defaults. A value that cannot be read as the requested type stops parsing at that key,
     * leaving earlier fields set and later ones at their defaults: {"uid":"7","withdraw":"x"}
     * gives uid "7", while phone and every key after it keep their defaults.
     */
    public static UserInfoModel StringToModel(String str){
        UserInfoModel userInfoModel = new UserInfoModel();

        try{
            // Throws JSONException for text that is not a JSON object; the catch below turns that
            // into the untouched default model.
            JSONObject jsonObject = new JSONObject(str);

            if (jsonObject.has("uid")) {
                userInfoModel.setuid(jsonObject.getString("uid"));
            }

            if (jsonObject.has("face")) {
                userInfoModel.setFace(jsonObject.getString("face"));
            }

            if (jsonObject.has("uname")) {
                userInfoModel.setUname(jsonObject.getString("uname"));
            }
            // A stored value here replaces the "1" that getMtype reports while mtype is null.
            if (jsonObject.has("mtype")) {
                userInfoModel.setMtype(jsonObject.getString("mtype"));
            }

            if (jsonObject.has("account")) {
                userInfoModel.setAccount(jsonObject.getString("account"));
            }

            if (jsonObject.has("scode")) {
                userInfoModel.setScode(jsonObject.getString("scode"));
            }

            if (jsonObject.has("tcode")) {
                userInfoModel.setTcode(jsonObject.getString("tcode"));
            }

            if (jsonObject.has("money")) {
                userInfoModel.setMoney(jsonObject.getString("money"));
            }

            if (jsonObject.has("sex")) {
                userInfoModel.setsex(jsonObject.getString("sex"));
            }

            if (jsonObject.has("age")) {
                userInfoModel.setAge(jsonObject.getString("age"));
            }

            if (jsonObject.has("wxaccount")) {
                userInfoModel.setWxaccount(jsonObject.getString("wxaccount"));
            }

            if (jsonObject.has("zfbaccount")) {
                userInfoModel.setZfbaccount(jsonObject.getString("zfbaccount"));
            }

            if (jsonObject.has("wxchannel")) {
                userInfoModel.setWxchannel(jsonObject.getString("wxchannel"));
            }

            if (jsonObject.has("wbchannel")) {
                userInfoModel.setWbchannel(jsonObject.getString("wbchannel"));
            }

            if (jsonObject.has("mail")) {
                userInfoModel.setMail(jsonObject.getString("mail"));
            }

            if (jsonObject.has("nature")) {
                userInfoModel.setNature(jsonObject.getString("nature"));
            }

            // The JSON key is "telephone", while the field and setter use tel.
            if (jsonObject.has("telephone")) {
                userInfoModel.setTel(jsonObject.getString("telephone"));
            }

            if (jsonObject.has("password")) {
                userInfoModel.setpassword(jsonObject.getString("password"));
            }

            if (jsonObject.has("addr")) {
                userInfoModel.setaddr(jsonObject.getString("addr"));
            }

            if (jsonObject.has("birthday")) {
                userInfoModel.setbirthday(jsonObject.getString("birthday"));
            }

            if (jsonObject.has("nickname")) {
                userInfoModel.setnickname(jsonObject.getString("nickname"));
            }

            if (jsonObject.has("userpic")) {
                userInfoModel.setuserpic(jsonObject.getString("userpic"));
            }

            // If getInt cannot convert the value, the exception ends parsing here and every later
            // key, starting with phone, is skipped.
            if (jsonObject.has("withdraw")) {
                userInfoModel.setWithdraw(jsonObject.getInt("withdraw"));
            }

            if (jsonObject.has("phone")) {
                userInfoModel.setPhone(jsonObject.getString("phone"));
            }

            if (jsonObject.has("qq")) {
                userInfoModel.setQq(jsonObject.getString("qq"));
            }

            // umid and umname feed mid and mname; an umid that cannot be read as an int stops
            // parsing before umname, viplv and the rest.
            if (jsonObject.has("umid")) {
                userInfoModel.setMid(jsonObject.getInt("umid"));
            }

            if (jsonObject.has("umname")) {
                userInfoModel.setMname(jsonObject.getString("umname"));
            }

            if (jsonObject.has("viplv")) {
                userInfoModel.setViplv(jsonObject.getInt("viplv"));
            }

            if (jsonObject.has("place"))
            {
                userInfoModel.setPlace(jsonObject.getString("place"));
            }
            if (jsonObject.has("oldplace"))
            {
                userInfoModel.setOldplace(jsonObject.getString("oldplace"));
            }
            if (jsonObject.has("msgcount"))
            {
                userInfoModel.setMsgcount(jsonObject.getString("msgcount"));
            }
            if (jsonObject.has("awardcount"))
            {
                userInfoModel.setAwardcount(jsonObject.getString("awardcount"));
            }
            if (jsonObject.has("followcount"))
            {
                userInfoModel.setFollowcount(jsonObject.getString("followcount"));
            }
            if (jsonObject.has("fanscount"))
            {
                userInfoModel.setFanscount(jsonObject.getString("fanscount"));
            }
            if (jsonObject.has("rank"))
            {
                userInfoModel.setRank(jsonObject.getString("rank"));
            }
            if (jsonObject.has("logintime"))
            {
                userInfoModel.setLogintime(jsonObject.getString("logintime"));
            }
            // Only the exact, case-sensitive value "yes" sets true; "Yes", "1" or any other string
            // sets false, and an absent key keeps the initial false.
            if (jsonObject.has("checkmobile"))
            {
                if (jsonObject.getString("checkmobile").equals("yes"))
                {
                    userInfoModel.setCheckmobile(true);
                } else {
                    userInfoModel.setCheckmobile(false);
                }
            }
            if (jsonObject.has("balance"))
            {
                userInfoModel.setBalance(jsonObject.getString("balance"));
            }
            if (jsonObject.has("coupons"))
            {
                userInfoModel.setCoupons(jsonObject.getString("coupons"));
            }
            // Same rule as checkmobile: only "yes" gives true.
            if (jsonObject.has("haspaypwd"))
            {
                if (jsonObject.getString("haspaypwd").equals("yes"))
                {
                    userInfoModel.setHaspaypwd(true);
                } else {
                    userInfoModel.setHaspaypwd(false);
                }
            }
            // Same "yes" rule; an absent key leaves firstwb false.
            if (jsonObject.has("firstwb"))
            {
                if (jsonObject.getString("firstwb").equals("yes"))
                {
                    userInfoModel.setFirstwb(true);
                } else {
                    userInfoModel.setFirstwb(false);
                }
            }
            // Same "yes" rule; an absent key leaves firstwx false.
            if (jsonObject.has("firstwx"))
            {
                if (jsonObject.getString("firstwx").equals("yes"))
                {
                    userInfoModel.setFirstwx(true);
                } else {
                    userInfoModel.setFirstwx(false);
                }
            }
            if (jsonObject.has("bindopenid"))
            {
                userInfoModel.setBindopenid(jsonObject.getString("bindopenid"));
            }
            if (jsonObject.has("bindwxuname"))
            {
                userInfoModel.setBindwxuname(jsonObject.getString("bindwxuname"));
            }
        }catch (Exception e){}

        // Reached both on success and after any caught exception, so the caller always receives
        // this instance, possibly only partly filled.
        return userInfoModel;
    }
}
