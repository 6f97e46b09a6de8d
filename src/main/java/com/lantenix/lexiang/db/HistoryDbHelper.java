/*
 * Opens a database file named HistoryJobList at version 1 and defines its one table, with id as
 * the SQLite row key and the job fields as plain columns.
 */
package com.lantenix.lexiang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
id INTEGER PRIMARY KEY,
jobid
prize
title
ad
time
pname
pid
showtime
 */
public class HistoryDbHelper extends SQLiteOpenHelper {
	
	private static String DbName = "HistoryJobList";
	private static int DbVersion = 1;

	public HistoryDbHelper(Context cot) {
		super(cot, DbName, null, DbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets HistoryDbCmd run this again on an existing database without error.
		String jobList_sql = "Create table IF NOT EXISTS HistoryJobList (id INTEGER PRIMARY KEY,jobid integer,prize VARCHAR,title VARCHAR,ad VARCHAR,time VARCHAR,pname VARCHAR,pid INTEGER,showtime VARCHAR)";
		db.execSQL(jobList_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DbVersion drops the table and recreates it empty, so all stored history is lost
		// on upgrade.
		db.execSQL("DROP TABLE IF EXISTS HistoryJobList");
		onCreate(db);
		
	}

}
