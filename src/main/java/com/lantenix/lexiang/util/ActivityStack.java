package com.lantenix.lexiang.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/*
 * 栈记录打开过的Activity信息
 */
public class ActivityStack {
    //存储的目标对象
    public static List<Activity> activities = new ArrayList<Activity>();
    //存储的最大值
    public static int maxSize = 8;
}
