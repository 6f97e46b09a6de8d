/*
 * Opens the SQLite database HistoryJobList at version 1 and defines its single HistoryJobList
 * table.
 */
package com.lantenix.lexiang.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDbHelper extends SQLiteOpenHelper {

	private static String databaseName = "HistoryJobList";
	private static int databaseVersion = 1;
	
	public HistoryDbHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
			 // IF NOT EXISTS makes a repeated call harmless, which HistoryDbManager relies on.
			 db.execSQL("Create table IF NOT EXISTS HistoryJobList (id INTEGER PRIMARY KEY,jobid integer,prize VARCHAR,title VARCHAR,ad VARCHAR,time VARCHAR,pname VARCHAR,pid INTEGER,showtime VARCHAR)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and all its rows before recreating it.
		db.execSQL("DROP TABLE IF EXISTS HistoryJobList");
		this.onCreate(db);
	}

}
