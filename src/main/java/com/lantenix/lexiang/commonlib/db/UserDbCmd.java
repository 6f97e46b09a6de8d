/*
 * Keeps one locally stored user record in the EarnUser table of the "userdb" SQLite database,
 * which it opens through UserDbHelper at version 5. Every constructor call closes and replaces the
 * helper held in a static field, so all instances share the helper that was made last. AddOrUpd
 * writes the whole record and GetUser reads it back into a UserInfoModel. The Upd/Up methods
 * change single columns of the row whose uid matches. Each method asks the helper for the database
 * when it runs, so the helper's create and upgrade steps happen on the first such call.
 */
package com.lantenix.lexiang.commonlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lantenix.lexiang.commonlib.model.UserInfoModel;

/**
 * 操作数据库类
 */
public class UserDbCmd {
   
    // 先声明一个静态 UserDbHelper, 因为 UserDbHelper 需要一个 Context 来创建实例对象
    private static UserDbHelper dbhelper;
    private Context context;

    // 在构造方法中实例化 UserDbHelper, 因为 UserDbCmd 需要连接数据库
    public UserDbCmd(Context context) {
        this.context = context;
        // Closing the previous helper releases its open database; other UserDbCmd instances keep
        // working because the static field now points at the new helper.
        if (dbhelper != null) {
            dbhelper.close();
        }
        // Version 5 is passed to the helper; its onUpgrade switches on the stored old version to
        // decide which columns to add.
        dbhelper = new UserDbHelper(context, "userdb", null, 5);
    }

    /**
     * 保存用户信息: 表中已有记录时先清空再插入, 否则直接插入
     */
    public void AddOrUpd(UserInfoModel userInfo) {
        // The row count only picks the branch below, so the cursor is closed as soon as it is
        // read.
        Cursor cl = dbhelper.getReadableDatabase().rawQuery("select * from EarnUser", null);
        int nu = cl.getCount();
        cl.close();

        // ContentValues存储一个HashMap<String,Object>看其源码就知道,它是一个键值对存储类型，主要用于SQLite数据的插入和修改。
        ContentValues values = new ContentValues();
        // uid goes in as an Integer, but the column is declared varchar, so SQLite's text affinity
        // stores it as text; GetUser reads it back with getString.
        values.put("uid", Integer.valueOf(userInfo.getuid()));
        Log.e("test", userInfo.getface() + "--" + userInfo.getuname() + "--" + userInfo.getuid() + "--"
                + userInfo.getMtype() + "--" + userInfo.getAccount() + "--" + userInfo.getScode() + "--存入");
        values.put("face", userInfo.getface());
        values.put("uname", userInfo.getuname());
        values.put("mtype", userInfo.getMtype());
        values.put("account",userInfo.getAccount());
        values.put("scode", userInfo.getScode());

        // Deleting first leaves only the new record in the table. Both branches end in the same
        // insert.
        if (nu > 0) {
            // 先删除已有记录
            dbhelper.getWritableDatabase().execSQL("delete from EarnUser  where uid>?", new Object[] {0});
            // insert(String table, String nullColumnHack, ContentValues values) Insert a new row into the table
            dbhelper.getWritableDatabase().insert("EarnUser", null, values);
        } else {
            dbhelper.getWritableDatabase().insert("EarnUser", null, values);
        }
    }

    /**
     * 清空数据库的记录
     */
    public void DeleteAll() {
        // A null where clause removes every row.
        dbhelper.getWritableDatabase().delete("EarnUser", null, null);
    }

    /**
     * Copies the columns of each row into one model, so when there are several rows the last one
     * read wins; on an empty table the model keeps whatever its default constructor set.
     */
    public UserInfoModel GetUser() {
        UserInfoModel userInfo = new UserInfoModel();
        // 数据库查询
        Cursor cl = dbhelper.getReadableDatabase().rawQuery("select * from EarnUser", null);
        System.out.print(cl.getCount());

        while (cl.moveToNext()) {
            System.out.println(cl.getColumnIndex("uid") + "get");
            Log.e("test",
                    cl.getColumnIndex("face") + "--" + cl.getColumnIndex("uname") + "--"
                            + cl.getColumnIndex("uid") + "--" + cl.getColumnIndex("mtype") + "取出");
            userInfo.setuid(cl.getString(cl.getColumnIndex("uid")));
            userInfo.setFace(cl.getString(cl.getColumnIndex("face")));
            userInfo.setUname(cl.getString(cl.getColumnIndex("uname")));
            userInfo.setMtype(cl.getString(cl.getColumnIndex("mtype")));
            userInfo.setAccount(cl.getString(cl.getColumnIndex("account")));
            userInfo.setScode(cl.getString(cl.getColumnIndex("scode")));
        }
        cl.close();
        return userInfo;
    }

    /**
     * 更改用户信息
     * 
     * @param uid
     * @param mtype
     * @param faceurl
     * @param nickname
     */
    public void UpInfo(String uid, String mtype, String faceurl, String nickname) {
        ContentValues values = new ContentValues();
        String model = "";
        // An empty argument leaves that column unchanged. A null argument throws
        // NullPointerException from equals.
        if (!mtype.equals("")) {
            values.put("mtype", mtype);
            model += "修改mtype,值为" + mtype;
        }
        if (!faceurl.equals("")) {
            values.put("face", faceurl);
            model += "修改face,值为" + faceurl;
        }
        if (!nickname.equals("")) {
            values.put("uname", nickname);
            model += "修改uname,值为" + nickname;
        }
        // The uid is bound as a string and compared with the text stored in the uid column.
        dbhelper.getWritableDatabase().update("EarnUser", values, "uid=?", new String[] { "" + uid });
        System.out.println("修改用户信息");

        Log.e("login", model);
        Log.e("login", "用户Id" + uid);
    }

    /**
     * Sets only money; the three-argument overload below also writes withdraw, the column added by
     * the version-1 upgrade step.
     */
    public void UpdMoney(int uid, int money) {
        ContentValues values = new ContentValues();
        values.put("money", money);
        dbhelper.getWritableDatabase().update("EarnUser", values, "uid=?", new String[] { "" + uid });
        System.out.println("修改money");
    }

    public void UpdMoney(int uid, int money, int withdraw) {
        ContentValues values = new ContentValues();
        values.put("money", money);
        values.put("withdraw", withdraw);
        dbhelper.getWritableDatabase().update("EarnUser", values, "uid=?", new String[] { "" + uid });
        System.out.println("修改money");
    }

    /**
     * viplv is one of the columns added by the version-4 upgrade step.
     */
    public void UpdVipLV(int uid, int viplv) {
        ContentValues values = new ContentValues();
        values.put("viplv", viplv);
        dbhelper.getWritableDatabase().update("EarnUser", values, "uid=?", new String[] { "" + uid });
        System.out.println("修改viplv");
    }

    public void UpfieldInfo(String uid, String field, String value) {
        ContentValues values = new ContentValues();
        // Nothing is written if any argument is empty. field is used directly as the column name,
        // so it must name an existing EarnUser column.
        if (!uid.equals("") && !field.equals("") && !value.equals("")) {
            values.put(field, value);
            String msg = "修改" + field + ",值为" + value;
            dbhelper.getWritableDatabase().update("EarnUser", values, "uid=?", new String[] { "" + uid });
            System.out.println("修改用户信息");
        }

    }
}
