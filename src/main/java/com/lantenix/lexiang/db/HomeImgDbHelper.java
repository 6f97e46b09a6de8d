/*
 * Opens a database file named HomeImg at version 1. It holds one HomeImg table of banner rows with
 * image and click URLs, title, type and lv.
 */
package com.lantenix.lexiang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomeImgDbHelper extends SQLiteOpenHelper {

	private static String DbName = "HomeImg";
	private static int DbLV = 1;

	public HomeImgDbHelper(Context cot) {
		super(cot, DbName, null, DbLV);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets HomeImgDbCmd run this again on every construction without error.
		String sql = " create table if not EXISTS HomeImg (id INTEGER PRIMARY KEY,imgurl varchar,clickurl varchar,title varchar,type integer,lv integer) ";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// On a version raise the table is dropped and recreated empty, so stored banners are gone
		// until the next AddList.
		String sql = " drop table HomeImg ";
		db.execSQL(sql);
		sql = " create table if not EXISTS HomeImg (id INTEGER PRIMARY KEY,imgurl varchar,clickurl varchar,title varchar,type integer,lv integer) ";
		db.execSQL(sql);
	}

}
