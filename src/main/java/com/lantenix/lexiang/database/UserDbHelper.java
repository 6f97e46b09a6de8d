/*
 * Creates and migrates the EarnUser user table in a database whose name and version the caller
 * chooses, such as userdb at version 5 from UserInfoDao.
 */
package com.lantenix.lexiang.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDbHelper extends SQLiteOpenHelper {

	public UserDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create TABLE IF NOT EXISTS EarnUser (uid varchar,face varchar,uname varchar,mtype vachar,account varchar, scode varchar)");
		System.out.println("执行创建用户表EarnUser");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases fall through on purpose, so each step also runs every later one: from version 1
		// all three blocks add columns, from 3 the last two, and from 4 only mid, mname, viplv and
		// mobile.
		switch (oldVersion) {
		case 1:
			db.execSQL("alter table EarnUser add column withdraw integer");
			System.out.println("执行更新结构");
		case 3: // 不用break，继续执行后面的升级
			db.execSQL("alter table EarnUser add column QQ varchar");
			db.execSQL("alter table EarnUser add column Phone varchar");
			System.out.println("执行更新结构增加QQ，电话");
		case 4:
			db.execSQL("alter table EarnUser add column mid integer");
			db.execSQL("alter table EarnUser add column mname varchar");
			db.execSQL("alter table EarnUser add column viplv integer");
			db.execSQL("alter table EarnUser add column mobile varchar");
			System.out.println("执行更新结构增加客户经理id，名字,vip级别");
		default:
			break;
		}

	}
}
