/*
 * Creates and upgrades the local SQLite table EarnUser, which stores a user's profile fields.
 * onCreate builds the base columns. onUpgrade adds later columns with the ALTER TABLE constants at
 * the bottom of the class, falling through from the case that matches the stored version.
 */
package com.lantenix.lexiang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDbHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares version with the number stored in the database file and calls
	 * onCreate or onUpgrade when the database is first opened.
	 */
	public UserDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this statement run without error when the table is already present.
		String CREATE_EarnUser = "create TABLE IF NOT EXISTS EarnUser ("
				+ "uid varchar,"
				+ "face varchar,"
				+ "uname varchar,"
				+ "mtype vachar,"
				+ "account varchar, "
				+ "scode varchar)";
		db.execSQL(CREATE_EarnUser);
		System.out.println("执行创建用户表EarnUser");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases fall through so every later schema change is applied too
		switch(oldVersion){
		// Starting from version 1, all six ALTER statements run: withdraw, then QQ and Phone, then
		// mid, mname and viplv. Starting from 4, only the last three run.
		case 1:
			db.execSQL(ALTER_EarnUser);
			System.out.println("执行更新结构");
		case 3:
			db.execSQL(ALTER_EarnUserAddQQ);			
			db.execSQL(ALTER_EarnUserAddPhone);	
			System.out.println("执行更新结构增加QQ，电话");
		case 4:
			db.execSQL(ALTER_EarnUserAddManageid);			
			db.execSQL(ALTER_EarnUserAddManagename);
			db.execSQL(ALTER_EarnUserAddVipLV);
			System.out.println("执行更新结构增加客户经理id，名字,vip级别");
		}
		
	}
	
	public static final String ALTER_EarnUser = "alter table EarnUser add column withdraw integer";
	
	public static final String ALTER_EarnUserAddQQ = "alter table EarnUser add column QQ varchar";	
	public static final String ALTER_EarnUserAddPhone = "alter table EarnUser add column Phone varchar";
	
	public static final String ALTER_EarnUserAddManageid = "alter table EarnUser add column mid integer";			
	public static final String ALTER_EarnUserAddManagename = "alter table EarnUser add column mname varchar";
	public static final String ALTER_EarnUserAddVipLV = "alter table EarnUser add column viplv integer";
	
}
