/*
 * Creates and migrates the single EarnUser table. onCreate builds the six base columns when the
 * database file is new. onUpgrade adds columns according to the stored version, and its cases fall
 * through, so an older database gets every later step in order. The ALTER constants hold the
 * statements those steps run.
 */
package com.lantenix.lexiang.commonlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库类
 */
public class UserDbHelper extends SQLiteOpenHelper {

    /*
     *  alter 修改表, ALTER语法用于修改数据库对象的模式。支持的语法变体包括添加表中的列，以添加一个CHECK 约束，
     *  	重命名表，重命名表中的列。在"alter table EarnUser add column mid integer",
     *  	意思是为EarnUser表添加 一个列 mid，数据类型是integer
     */
    public static final String ALTER_EarnUser = "alter table EarnUser add column withdraw integer";
    /**
     * QQ and Phone are added together in the case 3 step.
     */
    public static final String ALTER_EarnUserAddQQ = "alter table EarnUser add column QQ varchar";
    public static final String ALTER_EarnUserAddPhone = "alter table EarnUser add column Phone varchar";

    /**
     * The manager id, manager name and VIP level columns are all added in the case 4 step.
     */
    public static final String ALTER_EarnUserAddManageid = "alter table EarnUser add column mid integer";
    public static final String ALTER_EarnUserAddManagename = "alter table EarnUser add column mname varchar";
    public static final String ALTER_EarnUserAddVipLV = "alter table EarnUser add column viplv integer";

    public UserDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 这个方法只会在数据库第一次创建的时候调用，第二次再次调用这个函数的时候，数据库已经存在了
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes the statement harmless if the table is already present.
        db.execSQL("create TABLE IF NOT EXISTS EarnUser (uid varchar,face varchar,uname varchar,mtype vachar,"
                + "account varchar, scode varchar)");
        // 打印说明已经执行了创建数据库的语句
        System.out.println("执行创建用户表EarnUser");
    }

    /**
     * onUpgrade是在数据库版本升高的时候被调用，根据原版本号执行相应的SQL语句为表增加字段。
     * 
     * 注意：在switch中前面的case语句是没有break的，会继续执行后面的升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*
         *   case 1 : 版本号为1的时候, 先执行 db.execSQL(ALTER_EarnUser), 然后往下走到 case 3 的
         *   					db.execSQL(ALTER_EarnUserAddQQ), 以此类推，直到 case 4 的 break 结束
         *   case 3 : 版本号为3的时候, switch 直接走到 case 3, 然后往下走
         */
        switch (oldVersion) {
        // Worked case: old version 1 runs withdraw, then QQ and Phone, then the four case 4
        // columns, seven ALTERs in all. Old version 3 runs six and old version 4 runs four.
        // Version 2 or any other value hits default and adds nothing.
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
            // mobile is added with an inline statement rather than a constant.
            db.execSQL("alter table EarnUser add column mobile varchar");

            System.out.println("执行更新结构增加客户经理id，名字,vip级别");
            // The break keeps case 4 from falling into default. Nothing follows, so it only ends
            // the switch.
            break;
        default:
            break;
        }
    }
}
