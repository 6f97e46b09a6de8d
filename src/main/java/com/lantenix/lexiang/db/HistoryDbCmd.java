/*
 * Keeps a local history of jobs in the HistoryJobList table, with one logical entry per jobid. The
 * constructor builds the helper and makes sure the table exists. After that, Add inserts or
 * overwrites the entry for a jobid, Del removes it, and GetHistoryList reads every row back into
 * HistoryModel objects, latest time first.
 */
package com.lantenix.lexiang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantenix.lexiang.model.HistoryModel;

import java.util.ArrayList;
import java.util.List;

public class HistoryDbCmd {
	private Context context;
	private HistoryDbHelper dbhelper;

	public HistoryDbCmd(Context cot) {
		this.context = cot;
		dbhelper = new HistoryDbHelper(cot);
		// Runs the helper's CREATE TABLE IF NOT EXISTS directly, so the table is there before any
		// query; when it already exists the call does nothing.
		dbhelper.onCreate(dbhelper.getWritableDatabase());
	}

	/*
	 * 增加数据, 已存在同一 jobid 时更新 jobid integer,prize VARCHAR,title VARCHAR,ad
	 * VARCHAR,time VARCHAR,pname VARCHAR,pid integer,showtime VARCHAR
	 */
	public void Add(int jid, String prize, String title, String ad, String time, String pname, int pid, String showtime) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String sql = "select * from HistoryJobList where jobid=?";
		// The row count decides between update and insert. For example, calling Add twice with jid
		// 7 leaves one row for 7 that holds the second call's values. The cursor is closed before
		// any write.
		Cursor cur1 = db.rawQuery(sql, new String[] { jid + "" });
		int i = cur1.getCount();
		cur1.close();
		ContentValues values = new ContentValues();
		values.put("jobid", jid);
		values.put("prize", prize);
		values.put("title", title);
		values.put("ad", ad);
		values.put("time", time);
		values.put("pname", pname);
		values.put("pid", pid);
		values.put("showtime", showtime);
		if (i > 0) {
			SQLiteDatabase db1 = dbhelper.getWritableDatabase();
			String where = " jobid = ? ";
			// Overwrites every row with this jobid, including time, so the entry's place in
			// GetHistoryList follows the latest time passed in.
			db1.update("HistoryJobList",  values, where, new String[] {jid + ""});
		} else {
			SQLiteDatabase d = dbhelper.getWritableDatabase();
			d.insert("HistoryJobList", null, values);
		}

	}

	/**
	 * 参数 jobid
	 */
	public void Del(int jobid) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Removes all rows with this jobid; an unknown jobid deletes nothing.
		db.delete("HistoryJobList", "jobid=?", new String[] { jobid + "" });
	}

	/*
	返回
	id INTEGER PRIMARY KEY,jobid integer,prize
	VARCHAR,title VARCHAR,ad VARCHAR,time VARCHAR,pname VARCHAR,pid
	integer,showtime VARCHAR 
	
	*/
	public List<HistoryModel> GetHistoryList() {
		List<HistoryModel> list = new ArrayList<HistoryModel>();
		SQLiteDatabase db = dbhelper.getReadableDatabase();

		// time is a VARCHAR column, so the descending order compares the stored text, not a parsed
		// time.
		String sql = "select * from HistoryJobList order by time desc";
		Cursor cur = db.rawQuery(sql, null);
		
		while (cur.moveToNext()) {
			HistoryModel Model = new HistoryModel();
			Model.setJobid(cur.getInt(cur.getColumnIndex("jobid")));
			Model.setTitle(cur.getString(cur.getColumnIndex("title")));
			Model.setPrize(cur.getString(cur.getColumnIndex("prize")));	
			Model.setAd(cur.getString(cur.getColumnIndex("ad")));
			Model.setTime(cur.getString(cur.getColumnIndex("time")));
			Model.setPname(cur.getString(cur.getColumnIndex("pname")));
			Model.setPid(cur.getInt(cur.getColumnIndex("pid")));
			Model.setShowtime(cur.getString(cur.getColumnIndex("showtime")));		
			// Every item gets the same fixed text here; it is not read from any column.
			Model.setNone("有任务");
			list.add(Model);
		}
		cur.close();
		return list;

	}
}
