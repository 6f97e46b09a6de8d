package com.lantenix.lexiang.scenes;

import android.content.Context;

/**
 * Process-wide state of the scenes module. application.MyApplication calls init from its
 * onCreate, right after ClApplication.init.
 */
public class MyApplication {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
