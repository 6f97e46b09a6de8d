/*
 * Keeps the logged-in user and a small string map for the whole app. User data is read from and
 * written to the local database through a new UserDbCmd on each call. getuser goes through the
 * static context set by init, so init must run before getuser.
 */
package com.lantenix.lexiang.commonlib;

import android.app.Application;
import android.content.Context;

import com.lantenix.lexiang.commonlib.db.UserDbCmd;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.util.Res;

import java.util.HashMap;

public class ClApplication extends Application {
	private UserInfoModel user ;
	private static Context mContext;
	/**
	 * Reads the stored user again on each call instead of returning the user field.
	 */
	public static UserInfoModel getuser() {				 
		return new UserDbCmd(mContext).GetUser(); 
	}	 
	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Held in memory only, so the values are lost when the process ends.
	 */
	private HashMap<String, String> map = new  HashMap<String, String>();
	public void put(String key,String value){
		
		map.put(key, value);
	     
	}
	public String get(String key){
		return  map.get(key);
	}
	public static void init(Context context){
		mContext = context;
		Res.init(context);
	}
	public ClApplication() {
		
	}
	public void updlv(int parentuid,int lv){
		new UserDbCmd(this).UpdVipLV(parentuid, lv);
	}
	public void updmoney(int uid,int money){
		new UserDbCmd(this).UpdMoney(uid,money);
	}
	public void updmoney(int uid,int available,int frozen){
		new UserDbCmd(this).UpdMoney(uid, available, frozen);
	}
	public void upInfo(String face, String uname, String mtype, String memo){
		new UserDbCmd(this).UpInfo(face,uname,mtype, memo);
	}
	public void UpfieldInfo(String field  ,String value, String uid){
		new UserDbCmd(this).UpfieldInfo( field, value,  uid);
	}
	public void DeleteAllUser(){
		// Resets the in-memory user, then calls DeleteAll on UserDbCmd; ClearUser does exactly the
		// same.
		user =new UserInfoModel();
		new UserDbCmd(this).DeleteAll();
	}
	public void ClearUser(){
		user =new UserInfoModel();
		new UserDbCmd(this).DeleteAll();
	}
	public void setuser(UserInfoModel user){
		// Keeps the model in memory and also passes it to AddOrUpd in the database.
		this.user =user;
		new UserDbCmd(this).AddOrUpd(user );
	 
	}

}
