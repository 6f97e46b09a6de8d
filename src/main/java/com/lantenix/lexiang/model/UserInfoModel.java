/*
 * Holds a user's profile and fills it from a JSON object in StringToModel, which copies each known
 * key into its field through the setters, one key after another. Keys that are missing leave a
 * field at its initial value. Several JSON keys differ from the field names they fill.
 */
package com.lantenix.lexiang.model;

import org.json.JSONObject;

public class UserInfoModel {
	private String uname = "";
	
	public String getuname() {
		return uname;
	}
	
	private String sex = "";
	
	public String getsex() {
		return sex;
	}
	
	private String age = "";
	
	public String getage() {
		return age;
	}
	
	private String tel = "";
	
	public String gettel() {
		return tel;
	}
	
	private String mail = "";
	
	public String getmail() {
		return mail;
	}
	
	private String nature = "";
	
	public String getnature() {
		return nature;
	}
	
	private String face = "";
	
	public String getface() {
		return face;
	}
	
	private String account = "";
	
	public String getAccount() {
		return account;
	}
	
	private String addr = "";
	
	public String getaddr() {
		return addr;
	}
	
	private String birthday = "";
	
	public String getbirthday() {
		return birthday;
	}
	
	private String introducer = "";
	
	public String getintroducer() {
		return introducer;
	}
	
	/**
	 * mid, viplv and withdraw are ints, matching the integer columns of the same names that
	 * UserDbHelper adds to EarnUser.
	 */
	private int mid = 0;
	
	public int getMid() {
		return mid;
	}
	
	private String mname = "";
	
	public String getMname() {
		return mname;
	}
	
	/**
	 * money is a String, so amounts pass through without being parsed.
	 */
	private String money = "";
	
	private String nickname = "";
	
	private String password = "";
	
	private String phone = "";
	
	public String getPhone(){return this.phone;}
	
	public void setPhone(String phone){this.phone=phone;}	
	
	private String qq = "";
	public String getQq(){return this.qq;}
	
	public void setQq(String qq){this.qq=qq;}	
	
	/**
	 * uid is a String, unlike the int ids mid and viplv. It is the first key StringToModel reads.
	 */
	private String uid = "";
	
	private String userpic = "";
	
	private int viplv = 0;
	
	public int getViplv() {
		return viplv;
	}

	private int withdraw = 0;
	
	public int getWithdraw(){return this.withdraw;}
	
	/**
	 * No initializer, so this field and wxaccount, wxchannel, wbchannel and zfbaccount stay null,
	 * not "", when the JSON lacks their keys.
	 */
	private String mtype;
	
	public String getMtype() {
		return mtype;
	}
	
	private String wxaccount;
	
	public String getWxaccount() {
		return wxaccount;
	}
	
	private String wxchannel;
	
	public String getWxchannel() {
		return wxchannel;
	}
	
	private String wbchannel;
	
	public String getWbchannel() {
		return wbchannel;
	}
	
	private String zfbaccount;
	
	public String getZfbaccount() {
		return zfbaccount;
	}
	
	private String scode = "";
	
	public String getScode() {
		return scode;
	}
	
	/**
	 * All keys are read in a fixed order inside a single try. The first failure, such as malformed
	 * text or a non-numeric withdraw, umid or viplv, ends parsing, and the partly filled model is
	 * still returned. For example, {"uid":"7","withdraw":"x","qq":"1"} gives uid "7", withdraw 0
	 * and qq "", because getInt throws before qq is read.
	 */
	public static UserInfoModel StringToModel(String jsonstring) {
		UserInfoModel model = new UserInfoModel();
		
		try {
			JSONObject object = new JSONObject(jsonstring);
			
			if (object.has("uid")) {
				model.setuid(object.getString("uid"));
			}
			
			if (object.has("face")) {
				model.setFace(object.getString("face"));
			}
			
			if (object.has("uname")) {
				model.setUname(object.getString("uname"));
			}
			
			if (object.has("mtype")) {
				model.setMtype(object.getString("mtype"));
			}
			
			if (object.has("account")) {
				model.setAccount(object.getString("account"));
			}
			
			if (object.has("scode")) {
				model.setScode(object.getString("scode"));
			}
			
			if (object.has("tcode")) {
				model.setTcode(object.getString("tcode"));
			}
			
			if (object.has("money")) {
				model.setMoney(object.getString("money"));
			}
			
			if (object.has("sex")) {
				model.setsex(object.getString("sex"));
			}
			
			// age is stored as text, like sex and birthday, and no number or date is parsed from
			// it.
			if (object.has("age")) {
				model.setAge(object.getString("age"));
			}
			
			if (object.has("wxaccount")) {
				model.setWxaccount(object.getString("wxaccount"));
			}
			
			if (object.has("zfbaccount")) {
				model.setZfbaccount(object.getString("zfbaccount"));
			}
			
			if (object.has("wxchannel")) {
				model.setWxchannel(object.getString("wxchannel"));
			}
			
			if (object.has("wbchannel")) {
				model.setWbchannel(object.getString("wbchannel"));
			}
			
			if (object.has("mail")) {
				model.setMail(object.getString("mail"));
			}
			
			if (object.has("nature")) {
				model.setNature(object.getString("nature"));
			}
			
			if (object.has("tel")) {
				model.setTel(object.getString("tel"));
			}
			
			if (object.has("password")) {
				model.setpassword(object.getString("password"));
			}
			
			if (object.has("addr")) {
				model.setaddr(object.getString("addr"));
			}
			
			if (object.has("birthday")) {
				model.setbirthday(object.getString("birthday"));
			}
			
			if (object.has("nickname")) {
				model.setnickname(object.getString("nickname"));
			}
			
			if (object.has("userpic")) {
				model.setuserpic(object.getString("userpic"));
			}
			
			if (object.has("withdraw")) {
				model.setWithdraw(object.getInt("withdraw"));
			}
				
			// The phone field is filled from the JSON key mobile.
			if (object.has("mobile")) {
				model.setPhone(object.getString("mobile"));
			}
			
			if (object.has("qq")) {
				model.setQq(object.getString("qq"));
			}
			
			// umid and umname fill mid and mname; the JSON names differ from the field names.
			if (object.has("umid")) {
				model.setMid(object.getInt("umid"));
			}
			
			if (object.has("umname")) {
				model.setMname(object.getString("umname"));
			}
			
			if (object.has("viplv")) {
				model.setViplv(object.getInt("viplv"));
			}
			// place and oldplace are read last, so any earlier failure leaves both as "".
			if(object.has("place")){
				model.setPlace(object.getString("place"));
			}
			if(object.has("oldplace")){
				model.setOldplace(object.getString("oldplace"));
			}
		}catch (Exception e) {
		}
		
		return model;
	}
	/**
	 * Fields declared after StringToModel still get their initializers when the constructor runs,
	 * so place, oldplace and tcode are "" before parsing starts.
	 */
	private String place="";	
	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getOldplace() {
		return oldplace;
	}

	public void setOldplace(String oldplace) {
		this.oldplace = oldplace;
	}

	private String oldplace="";

	
	public String getmoney() {
		return money;
	}
	
	public String getTcode() {
		return tcode;
	}
	
	private String tcode = "";
	
	public String getnickname() {
		return nickname;
	}
	
	public String getpassword() {
		return password;
	}
	
	public String getuid() {
		return uid;
	}
	
	public String getuserpic() {
		return userpic;
	}
	
	public void setMid(int value) {
		this.mid = value;
	}
	
	public void setMname(String value) {
		this.mname = value;
	}
	
	public void setViplv(int value) {
		this.viplv = value;
	}

	public void setWithdraw(int withdraw){this.withdraw = withdraw;}

	public void setScode(String value) {
		this.scode = value;
	}
	
	public void setTcode(String value) {
		this.tcode = value;
	}
	
	public void setMoney(String value) {
		this.money = value;
	}
	
	public void setMtype(String value) {
		this.mtype = value;
	}
	
	public void setWxchannel(String value) {
		this.wxchannel = value;
	}
	
	public void setWbchannel(String value) {
		this.wbchannel = value;
	}
	
	public void setWxaccount(String value) {
		this.wxaccount = value;
	}
	
	public void setZfbaccount(String value) {
		this.zfbaccount = value;
	}
	
	public void setUname(String uname) {
		this.uname = uname;
	}
	
	public void setAge(String age) {
		this.age = age;
	}
	
	public void setTel(String tel) {
		this.tel = tel;
	}
	
	public void setMail(String mail) {
		this.mail = mail;
	}
	
	public void setNature(String nature) {
		this.nature = nature;
	}
	
	public void setFace(String face) {
		this.face = face;
	}
	
	public void setAccount(String value) {
		this.account = value;
	}
	
	public void setaddr(String value) {
		this.addr = value;
	}
	
	public void setbirthday(String value) {
		this.birthday = value;
	}
	
	/**
	 * StringToModel never reads an introducer key, so introducer keeps "" unless this setter is
	 * called.
	 */
	public void setintroducer(String value) {
		this.introducer = value;
	}
	
	public void setnickname(String value) {
		this.nickname = value;
	}
	
	public void setpassword(String value) {
		this.password = value;
	}
	
	public void setsex(String value) {
		this.sex = value;
	}
	
	public void setuid(String value) {
		this.uid = value;
	}
	
	public void setuserpic(String value) {
		this.userpic = value;
	}
}
