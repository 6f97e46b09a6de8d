/*
 * Manages the SuoPingDB table of mission rows. AddMission appends a row after trimming newer ids,
 * DelOne and DeleteAll remove rows, GetStepList reads all rows into SuoPing_Model objects, and Upd
 * clears one row's random value. The helper is held in a static field, so every instance works
 * through whichever helper the latest constructor created.
 */
package com.lantenix.lexiang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lantenix.lexiang.model.SuoPing_Model;

import java.util.ArrayList;
import java.util.List;

public class SuoPingDbCmd {

	private static SuoPingDbHelper dbhelper;
	private Context context;

	public SuoPingDbCmd(Context cot) {
		Log.d("SUOPING", "CONSTRUCT");
		context = cot;
		// name and factory are passed as null because the helper sets the database name itself;
		// version 1 is fixed here.
		dbhelper = new SuoPingDbHelper(cot, null, null, 1);
	}

	// 删除 id 大于给定 id 的记录后插入新记录
	public void AddMission(int id, int pid, String title, String detail,
			int type, String price, int random, int hid, String imgurl,
			String updtime, int ppid,String pname,String showtime,String tname) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String sql = "select * from SuoPingDB where id>?";
		Cursor c1 = db.rawQuery(sql, new String[] { id + "" });
		c1.getCount();
		c1.close();
		// The id argument is not put into values, so SQLite picks the new row's id itself.
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("title", title);
		values.put("detail", detail);
		values.put("type", type);
		values.put("price", price);
		values.put("random", random);
		values.put("hid", hid);
		values.put("imgurl", imgurl);
		values.put("updtime", updtime);
		values.put("ppid", ppid);
		values.put("pname", pname);
		values.put("showtime", showtime);
		values.put("tname", tname);

		SQLiteDatabase de = dbhelper.getWritableDatabase();
		String sql1 = "delete from SuoPingDB  where id>?";
		// Deleting every row above id first means the new row lands directly after id. For
		// example, with rows 1 to 5 and id 3, rows 4 and 5 are removed and the insert gets id 4.
		// This happens because SQLite gives an INTEGER PRIMARY KEY row the current largest id plus
		// one.
		de.execSQL(sql1, new Object[] { id });
		SQLiteDatabase d = dbhelper.getWritableDatabase();
		d.insert("SuoPingDB", null, values);

	}

	/**
	 * 删除一条</br>
	 * 参数<br/>
	 * pid
	 */
	 public void DelOne(int pid) {
	
		 SQLiteDatabase db = dbhelper.getReadableDatabase();
		 String sql = "select * from SuoPingDB where pid=?";
		 Cursor c1 = db.rawQuery(sql, new String[] { pid + ""});
		 // The delete runs only when the lookup finds at least one row with this pid, and then all
		 // matching rows go together. The cursor stays open until after the delete.
		 int i = c1.getCount();
		 if(i>0)
		 {
			 SQLiteDatabase d = dbhelper.getWritableDatabase();
			 d.execSQL("delete from SuoPingDB  where pid=?", new Object[]{(pid)});
		 }
		 c1.close();
	 }

	/**
	 * 清空所有记录
	 */
	public void DeleteAll() {
		SQLiteDatabase d = dbhelper.getWritableDatabase();
		d.delete("SuoPingDB", null, null);
	}

	public List<SuoPing_Model> GetStepList() {
		List<SuoPing_Model> miList = new ArrayList<SuoPing_Model>();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String sql = "select * from SuoPingDB";
		// The query has no ORDER BY, so rows come back in whatever order SQLite returns them.
		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			SuoPing_Model model = new SuoPing_Model();
			model.setId(cur.getInt(cur.getColumnIndex("id")));
			model.setPid(cur.getInt(cur.getColumnIndex("pid")));
			model.setDetail(cur.getString(cur.getColumnIndex("detail")));
			model.setPrice(cur.getString(cur.getColumnIndex("price")));
			model.setRandom((cur.getInt((cur.getColumnIndex("random")))));
			model.setTitle(cur.getString(cur.getColumnIndex("title")));
			model.setType(cur.getInt(cur.getColumnIndex("type")));
			model.setHid(cur.getInt(cur.getColumnIndex("hid")));
			model.setImgurl(cur.getString(cur.getColumnIndex("imgurl")));
			model.setUpdtime(cur.getString(cur.getColumnIndex("updtime")));
			model.setPpid(cur.getInt(cur.getColumnIndex("ppid")));		
			model.setPname(cur.getString(cur.getColumnIndex("pname")));	
			model.setTname(cur.getString(cur.getColumnIndex("tname")));	
			model.setShowtime(cur.getString(cur.getColumnIndex("showtime")));	
			miList.add(model);
		}
		cur.close();

		return miList;

	}

	public void Upd(int id) {
		ContentValues values = new ContentValues();
		// Sets random to 0 on the row with this id; an unknown id changes nothing.
		values.put("random", 0);

		SQLiteDatabase d = dbhelper.getWritableDatabase();
		String where = " id = ? ";
		d.update("SuoPingDB", values, where,
				new String[] { id + "" });
	}

}
