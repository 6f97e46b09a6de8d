/*
 * Keeps the signed-in user's profile in the EarnUser table of the userdb database at version 5.
 * AddOrUpd replaces the stored record and GetUser reads it back into a UserInfoModel. DeleteAll
 * clears the table, and the Upd methods change single columns of the row matching a uid. The
 * helper sits in a static field that each constructor replaces, so all instances share the newest
 * one.
 */
package com.lantenix.lexiang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lantenix.lexiang.model.UserInfoModel;

public class UserDbCmd {

	private static UserDbHelper dbhelper;
	private Context context;

	public UserDbCmd(Context cot) {
		context = cot;
		dbhelper = new UserDbHelper(cot, "userdb", null, 5);
	}

	/**
	 * 保存用户信息, 已有记录时先删除旧记录
	 */
	public void AddOrUpd(UserInfoModel user) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String sql = "select * from EarnUser";
		Cursor c1 = db.rawQuery(sql, null);
		// A nonzero count switches to delete-then-insert. For example, with one stored row for uid
		// 12, a call for uid 30 deletes that row and inserts the new one, leaving a single record.
		int i = c1.getCount();
		c1.close();
		ContentValues values = new ContentValues();
		values.put("uid", user.getuid());
		Log.e("test", user.getface() + "--" + user.getuname() + "--"
				+ user.getuid() + "--" + user.getMtype() + "--"
				+ user.getAccount()+"--存入");
		values.put("face", user.getface());
		values.put("uname", user.getuname());
		values.put("mtype", user.getMtype());
		values.put("account", user.getAccount());
		values.put("scode", user.getScode());
		if (i > 0) {
			SQLiteDatabase de = dbhelper.getWritableDatabase();
			String sql1 = "delete from EarnUser  where uid>?";
			// Removes rows whose uid compares greater than 0, with the bound passed as a bind
			// argument, before the new row goes in.
			de.execSQL(sql1, new Object[] { 0 });

			SQLiteDatabase d = dbhelper.getWritableDatabase();
			d.insert("EarnUser", null, values);
		}

		else {
			SQLiteDatabase d = dbhelper.getWritableDatabase();
			// On an empty table the record is simply inserted.
			d.insert("EarnUser", null, values);
		}

	}

	/**
	 * 删除所有用户信息
	 */
	public void DeleteAll() {
		SQLiteDatabase d = dbhelper.getWritableDatabase();
		d.delete("EarnUser", null, null);
	}

	/**
	 * 取出用户信息 返回 uid Uname face mtype account scode
	 * 
	 */
	public UserInfoModel GetUser() {
		UserInfoModel info = new UserInfoModel();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String sql = "select * from EarnUser";
		Cursor cur = db.rawQuery(sql, null);
		System.out.print(cur.getCount());
		// Each row overwrites info, so with several rows the last one the cursor returns wins.
		// With no rows, the freshly constructed model comes back unfilled.
		while (cur.moveToNext()) {
			System.out.println(cur.getColumnIndex("uid") + "get");
			Log.e("test", cur.getColumnIndex("face") + "--"
							+ cur.getColumnIndex("uname") + "--"
							+ cur.getColumnIndex("uid") + "--"
							+ cur.getColumnIndex("mtype") + "取出");			
			info.setuid(cur.getString(cur.getColumnIndex("uid")));
			info.setFace(cur.getString(cur.getColumnIndex("face")));
			info.setUname(cur.getString(cur.getColumnIndex("uname")));
			info.setMtype(cur.getString(cur.getColumnIndex("mtype")));	
			info.setAccount(cur.getString(cur.getColumnIndex("account")));	
			info.setScode(cur.getString(cur.getColumnIndex("scode")));	
			
		}
		cur.close();
		return info;
	}

	/**
	 * 修改Money
	 */
	public void UpdMoney(int uid, int money) {
		ContentValues values = new ContentValues();
		// Updates money on every row whose uid matches; an unmatched uid changes nothing.
		values.put("money", money);
		String where = "uid=?";
		String[] value = { uid + "" };
		SQLiteDatabase de = dbhelper.getWritableDatabase();
		de.update("EarnUser", values, where, value);
		System.out.println("修改money");
	}
	
	
	/**
	 * 修改Money
	 */
	public void UpdMoney(int uid, int money,int withdraw) {
		// Works like the two-argument form but also writes withdraw in the same update.
		ContentValues values = new ContentValues();
		values.put("money", money);
		values.put("withdraw", withdraw);
		String where = "uid=?";
		String[] value = { uid + "" };
		SQLiteDatabase de = dbhelper.getWritableDatabase();
		de.update("EarnUser", values, where, value);
		System.out.println("修改money");
	}

	
	/**
	 * 修改Vip等级
	 */
	public void UpdVipLV(int uid, int viplv) {
		ContentValues values = new ContentValues();
		// Selects rows the same way as UpdMoney, writing only viplv.
		values.put("viplv", viplv);
		String where = "uid=?";
		String[] value = { uid + "" };
		SQLiteDatabase de = dbhelper.getWritableDatabase();
		de.update("EarnUser", values, where, value);
		System.out.println("修改viplv");
	}
	
	
	/**
	 * 修改个人信息
	 */
	public void UpfieldInfo(String uid, String field, String value) {
		String notice = "";
		// Skips the update when uid, field or value is an empty string. A null argument throws
		// NullPointerException at equals.
		if ( !uid.equals("") && !field.equals("") && !value.equals("")) {
			ContentValues values = new ContentValues();
			// field becomes the column name in the generated UPDATE, so it must name an EarnUser
			// column.
			values.put(field, value);
			notice += "修改" + field + ",值为" + value;
			String where = "uid=?";
			String[] valu = { uid + "" };
			SQLiteDatabase de = dbhelper.getWritableDatabase();
			de.update("EarnUser", values, where, valu);
			System.out.println("修改用户信息");
		}
	}
		
	
	/**
	 * 修改个人信息, 空字符串的字段不修改
	 */
	public void UpInfo(String uid, String mtype, String face, String uname) {
		ContentValues values = new ContentValues();
		String notice = "";
		// Each of the three fields is written only when non-empty. For example, UpInfo(uid, "",
		// "", "newname") changes only uname.
		if ( !mtype.equals("")) {
			values.put("mtype", mtype);
			notice += "修改" + "mtype" + ",值为" + mtype;
		}
		if ( !face.equals("")) {
			values.put("face", face);
			notice += "修改" + "face" + ",值为" + face;
		}
		if ( !uname.equals("")) {
			values.put("uname", uname);
			notice += "修改" + "uname" + ",值为" + uname;
		}
		String where = "uid=?";
		String[] valu = { uid + "" };
		SQLiteDatabase de = dbhelper.getWritableDatabase();
		// If all three are empty, values holds nothing and SQLiteDatabase.update throws
		// IllegalArgumentException.
		de.update("EarnUser", values, where, valu);
		System.out.println("修改用户信息");
		Log.e("login", notice);
		Log.e("login", "用户Id" + uid);
	}

}
