/*
 * Defines the SuoPingDB table of mission rows and opens it in a database file also named
 * SuoPingDB, at the version the caller passes.
 */
package com.lantenix.lexiang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SuoPingDbHelper extends SQLiteOpenHelper {

	/**
	 * id is an INTEGER PRIMARY KEY, so SQLite assigns it when a row is inserted without one, as
	 * AddMission does.
	 */
	public static final String CREATE_SuoPingDB = "create TABLE IF NOT EXISTS SuoPingDB ("
			+ "id INTEGER PRIMARY KEY,"
			+ "pid INTEGER,"// 项目ID
			+ "title varchar," // 标题
			+ "detail varchar," // 详情
			+ "type int,"// 类型
			+ "price varchar,"// 价格
			+ "random INTEGER,"
			+ "hid INTEGER,"
			+ "imgurl varchar,"// 图片地址
			+ "updtime varchar,"// 更新时间
			+ "ppid INTEGER," // 父项目ID
			+ "pname varchar,"// 父项目名称
			+ "showtime varchar,"// 显示时间
			+ "tname varchar"// 分类名称
			+ ")";

	// 库名固定为 SuoPingDB, 传入的 name 和 ft 不使用
	public SuoPingDbHelper(Context cot, String name,
			SQLiteDatabase.CursorFactory ft, int vision) {
		super(cot, "SuoPingDB", null, vision);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_SuoPingDB);
		System.out.println("执行创建SuoPingDB");
	}

	/**
	 * Left empty, so a raised version keeps the existing table and its rows. Changes to
	 * CREATE_SuoPingDB reach only newly created databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}

}
