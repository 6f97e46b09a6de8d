/*
 * Wraps one private SharedPreferences file with typed getters and setters for fixed keys. Each
 * getter supplies a default when its key is absent. Each setter writes through the single editor
 * made in the constructor and commits at once, so the value is on disk when the setter returns.
 * The home group list is stored as a Gson JSON string. On its first read, it is seeded from
 * FileUtil.GetinitList.
 */
package com.lantenix.lexiang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.model.Earn_Group_Model;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	private Editor editor;
	private Gson gson;

	public SharePreferenceUtil(Context context, String filename) {
		sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// All setters share this one editor, and each commit also flushes any other pending puts.
		this.editor = sp.edit();
		gson = new Gson();
	}
	

	public String getaddr() {
		return sp.getString("addr", "");
	}
	
	public boolean getbate() {
		return sp.getBoolean("bate", true);
	}
	
	public int getranking() {
		return sp.getInt("ranking", 0);
	}
	
	

	public int getcityid() {
		return sp.getInt("cityid", 69);
	}
	
	public String getcityname() {
		return sp.getString("cityname", "石家庄");
	}
	
	public boolean getexaminefirst() {
		return sp.getBoolean("examinefirst", true);
	}
	
	/**
	 * Serialises the whole list, replacing any earlier stored copy.
	 */
	public void sethomegrouplist(List<Earn_Group_Model> homegrouplist) {
    	Gson gson =new Gson();
		String gsons = gson.toJson(homegrouplist);
    	editor.putString("homegrouplist", gsons);
		editor.commit();
    }

     public List<Earn_Group_Model> gethomegrouplist() {
    	List<Earn_Group_Model> rec=new ArrayList<Earn_Group_Model>();
    	String gsons=sp.getString("homegrouplist","");
        // An empty string means nothing was stored yet, so the initial list is saved to make later
        // reads take the JSON branch.
        if(gsons.equals("")){
        	rec=FileUtil.GetinitList();
        	sethomegrouplist(rec);
        	return rec;
        }else{
	    	try {
				Gson gson = new Gson();
				// The anonymous TypeToken keeps the generic element type, which a plain List class
				// would lose to erasure.
				Type type = new TypeToken<List<Earn_Group_Model>>(){}.getType();
				rec = gson.fromJson(gsons,type);
				return rec;
			} catch (Exception e) {
				return rec;
			}	
        }
	}
	
	public String getintroducer() {
		return sp.getString("introducer", "");
	}
	
	/**
	 * Returns a boxed Boolean that auto-unboxes in conditions.
	 */
	public Boolean getisfirst() {
		return sp.getBoolean("isfirst", true);
	}
	
	public Boolean getissfirst() {
		return sp.getBoolean("issfirst", true);
	}

	/**
	 * Reads 0 until setlat has stored a coordinate.
	 */
	public float getlat() {
		return sp.getFloat("lat", 0);
	}

	public float getlng() {
		return sp.getFloat("lng", 0);
	}

	public String getrytoken() {
		return sp.getString("rytoken", "");
	}

	public int getupdminlv() {
		return sp.getInt("updminlv", 1);
	}
	
	public int getusergrade() {
		return sp.getInt("usergrade", 0);
	}

	public void setaddr(String addr) {
		editor.putString("addr", addr);
		editor.commit();
	}
	
	public void setbate(boolean bate) {
		editor.putBoolean("bate", bate);
		editor.commit();
	}
	
	public void setranking(int ranking) {
		editor.putInt("ranking", ranking);
		editor.commit();
	}
	
	

	public void setcityid(int cityid) {
		editor.putInt("cityid", cityid);
		editor.commit();
	}

	public void setcityname(String cityname) {
		editor.putString("cityname", cityname);
		editor.commit();
	}
	
	/**
	 * Takes no argument and always stores false, so getexaminefirst reports true only until this
	 * is first called.
	 */
	public void setexaminefirst() {
		editor.putBoolean("examinefirst", false);
		editor.commit();
	}
	
	//推荐码
	public void setintroducer(String introducer) {
		editor.putString("introducer", introducer);
		editor.commit();
	}
	
	/**
	 * Like setexaminefirst, this is one-way: isfirst can only be cleared, never reset to true.
	 */
	public void setisfirst() {
		editor.putBoolean("isfirst", false);
		editor.commit();
	}
	
	public void setissfirst() {
		editor.putBoolean("issfirst", false);
		editor.commit();
	}

	public void setlat(float lat) {
		editor.putFloat("lat", lat);
		editor.commit();
	}

	public void setlng(float lng) {
		editor.putFloat("lng", lng);
		editor.commit();
	}

	public void setrytoken(String rytoken) {
		editor.putString("rytoken", rytoken);
		editor.commit();
	}

	public void setupdminlv(int updminlv) {
		editor.putInt("updminlv", updminlv);
		editor.commit();
	}
	
	public void setusergrade(int usergrade) {
		editor.putInt("usergrade", usergrade);
		editor.commit();
	}

}
