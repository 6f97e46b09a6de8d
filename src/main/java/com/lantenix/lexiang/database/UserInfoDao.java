/*
 * Keeps one user profile row in the EarnUser table: saveUser replaces what is there, updateUser
 * changes chosen fields by uid, loadUser reads the row back into a UserInfoModel, and clearUsers
 * empties the table. All instances share one static UserDbHelper, which each new instance closes
 * and replaces.
 */
package com.lantenix.lexiang.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lantenix.lexiang.commonlib.model.UserInfoModel;

public class UserInfoDao {

	private Context context;
	/**
	 * Static, so an instance made earlier keeps using whichever helper the newest constructor
	 * created.
	 */
	private static UserDbHelper userDbHelper;

	public UserInfoDao(Context context) {
		this.context = context;
		if (userDbHelper != null) {
			userDbHelper.close();
		}
		// Version 5 makes UserDbHelper.onUpgrade run on a database stored at a lower version.
		userDbHelper = new UserDbHelper(context, "userdb", null, 5);

	}

	public void clearUsers() {
		SQLiteDatabase db = userDbHelper.getWritableDatabase();
		db.delete("EarnUser", null, null);
	}

	public void saveUser(UserInfoModel user) {
		Cursor cursor = userDbHelper.getReadableDatabase().rawQuery(
				"select * from EarnUser", null);
		int count = cursor.getCount();
		cursor.close();

		ContentValues values = new ContentValues();
		values.put("uid", Integer.valueOf(user.getuid()));
		Log.e("test", user.getface() + "--" + user.getuname() + "--"
				+ user.getuid() + "--" + user.getMtype()+ "--" + user.getAccount()+ "--" + user.getScode() + "--存入");
		
		values.put("face", user.getface());
		values.put("uname", user.getuname());
		
		values.put("mtype", user.getMtype());
		values.put("account", user.getAccount());
		values.put("scode", user.getScode());
		
		// With rows present, every row whose uid is above 0 is deleted first, so the new row
		// replaces the old profile instead of adding a second one.
		if (count > 0) {
			userDbHelper.getWritableDatabase().execSQL(
					"delete from EarnUser  where uid>?",
					new Object[] { Integer.valueOf(0) });
			userDbHelper.getWritableDatabase().insert("EarnUser", null, values);
		} else {
			userDbHelper.getWritableDatabase().insert("EarnUser", null, values);
		}

	}

	/**
	 * An empty string leaves that column unchanged; equals is called on each of the three values,
	 * so none may be null.
	 */
	public void updateUser(String uid, String mtype ,String face, String uname){
		ContentValues values = new ContentValues();
		String ret = "";
		if(!mtype.equals("")){
			values.put("mtype", mtype);
			ret += "修改mtype,值为"+mtype;
		}
		if(!face.equals("")){
			values.put("face", face);
			ret += "修改face,值为"+face;
		}

		if(!uname.equals("")){
			values.put("uname", uname);
			ret += "修改uname,值为"+uname;
		}	
		
		// Only rows whose uid equals the given uid change; with no match nothing is updated.
		String[] strValue=new String[]{uid+""};
		userDbHelper.getWritableDatabase().update("EarnUser", values, "uid=?", strValue);			
		System.out.println("修改用户信息");
		Log.e("login",ret);
		Log.e("login","用户Id"+ uid);
	}
	

	public UserInfoModel loadUser(){
		UserInfoModel tempmodel = new UserInfoModel();
		
		Cursor cursor = userDbHelper.getReadableDatabase().rawQuery("select * from EarnUser",null);
		System.out.print(cursor.getCount());
		// Each row overwrites the same model, so the last row wins; an empty table gives a model
		// with no fields set.
		while(cursor.moveToNext()){			
			System.out.println(cursor.getColumnIndex("uid")+"get");
			Log.e("test",cursor.getColumnIndex("face")+"--"+cursor.getColumnIndex("uname")+"--"+cursor.getColumnIndex("uid")+"--"+cursor.getColumnIndex("mtype")+"取出");
		    tempmodel.setuid(cursor.getString(cursor.getColumnIndex("uid")));
		    tempmodel.setFace(cursor.getString(cursor.getColumnIndex("face")));
		    tempmodel.setUname(cursor.getString(cursor.getColumnIndex("uname")));
		    tempmodel.setMtype(cursor.getString(cursor.getColumnIndex("mtype")));
		  
		    tempmodel.setAccount(cursor.getString(cursor.getColumnIndex("account")));
		    tempmodel.setScode(cursor.getString(cursor.getColumnIndex("scode")));
		    
		    
		}
		cursor.close();
		return tempmodel;
	}	
}
