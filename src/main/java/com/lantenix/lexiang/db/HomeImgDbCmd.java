/*
 * Stores the home page banner list in the HomeImg table and serves it back. When the table holds
 * nothing, it falls back to a built-in list of five banners. AddList replaces the whole stored
 * list, getList reads it, and getlv reports the lv value of the stored rows. The constructor makes
 * sure the table exists before any of these run.
 */
package com.lantenix.lexiang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantenix.lexiang.model.HomeImg;

import java.util.ArrayList;
import java.util.List;

public class HomeImgDbCmd {

	private HomeImgDbHelper dbhelper;

	public HomeImgDbCmd(Context cot) {
		dbhelper = new HomeImgDbHelper(cot);
		// Runs the helper's CREATE TABLE IF NOT EXISTS directly, so the table exists before the
		// first read; when it already exists this does nothing.
		dbhelper.onCreate(dbhelper.getWritableDatabase());

	}
	
	// 数据库为空时使用的默认轮播图
	private List<HomeImg> initialdata()
	{
		// Built fresh on each call and never written to the table, so these banners appear only
		// while the table is empty.
		List<HomeImg> list = new ArrayList<HomeImg>();
		HomeImg img1 = new HomeImg();
		img1.setimgurl("http://www.banner-host.example/c/img/banner_tuiguang.png");
		img1.settitle("工资兑换");
		img1.setclickurl("http://www.banner-host.example/earn/introducer");
		img1.settype(1);
		list.add(img1);
		HomeImg img2 = new HomeImg();
		img2.setimgurl("http://www.banner-host.example/C/img/banner_recharge.jpg");
		img2.setclickurl("http://www.banner-host.example/phone/exchange");
		img2.settitle("财富榜");
		img2.settype(1);
		list.add(img2);
		HomeImg img3 = new HomeImg();
		img3.setimgurl("http://www.banner-host.example/c/img/banner_tyrant.jpg");
		img3.setclickurl("http://www.banner-host.example/earn/rankings");
		// This is the only default entry with no title set.
		img3.settype(1);
		list.add(img3);
		HomeImg img4 = new HomeImg();
		img4.setimgurl("http://www.banner-host.example/c/img/banner_zhuanqian.jpg");
		img4.settitle("加QQ群");
		img4.setclickurl("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DQQ_GROUP_KEY_PLACEHOLDER");
		img4.settype(2);
		list.add(img4);
			
		HomeImg img5 = new HomeImg();
		img5.setimgurl("http://www.banner-host.example/c/img/banner_task_9.8.jpg");
		img5.setclickurl("http://s.p.qq.com/pub/jump?d=AAAObuT4");
		img5.settitle("推广众人帮");
		img5.settype(2);
		list.add(img5);	    
		
		
		return list;
		
	}

	public void AddList(List<HomeImg> list) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Clearing first makes each call a full replacement. Passing an empty list leaves the
		// table empty, and getList then returns the five defaults.
		String sql1 = "delete from HomeImg";
		db.execSQL(sql1);
		for (HomeImg img : list) {
			ContentValues values = new ContentValues();
			values.put("imgurl", img.getimgurl());
			values.put("clickurl", img.getclickurl());
			values.put("title", img.gettitle());
			values.put("type", img.gettype());
			// lv is stored on every row, and getlv reads it back from them.
			values.put("lv", img.getlv());
			SQLiteDatabase d = dbhelper.getWritableDatabase();
			d.insert("HomeImg", null, values);
		}
	}

	public List<HomeImg> getList() {
		List<HomeImg> list = new ArrayList<HomeImg>();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String sql = "select * from HomeImg ";
		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			HomeImg img = new HomeImg();
			img.setclickurl(cur.getString(cur.getColumnIndex("clickurl")));
			img.setimgurl(cur.getString(cur.getColumnIndex("imgurl")));
			img.settitle(cur.getString(cur.getColumnIndex("title")));
			img.setlv(cur.getInt(cur.getColumnIndex("lv")));
			img.settype(cur.getInt(cur.getColumnIndex("type")));
			list.add(img);

		}
		cur.close();
		// An empty table, for example before the first AddList, yields the defaults instead of an
		// empty list.
		if(list.size()==0)
			list = initialdata();
		return list;
	}
	
	// 返回最后一条记录的 lv, 无记录时为 1
	public int getlv() {
		// Starting at 1 means an empty table returns 1.
		int lv = 1;
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String sql = "select lv from HomeImg ";
		Cursor cur = db.rawQuery(sql, null);
		// Each row overwrites lv, so the result is the lv of the last row the cursor returns. The
		// query has no ORDER BY, so that is whichever row SQLite yields last. For example, rows
		// with lv 3, 3 and 4 read in that order give 4.
		while (cur.moveToNext()) {
			lv = cur.getInt(cur.getColumnIndex("lv"));
		}
		cur.close();
		
		return lv;
	}
	
	

}
