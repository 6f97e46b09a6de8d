/*
 * Opens a URL through an ACTION_VIEW intent. On API 19 and above it starts the first matching
 * activity by explicit component and shows a toast when none exists. On older versions it starts
 * the implicit intent and ignores any failure.
 */
package com.lantenix.lexiang.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.util.List;

public class OpenUrl {

    private Context context;



    /**
     * Set once in the constructor for API levels above 18; it selects which path open takes.
     */
    private boolean queryActivities = false;

    public OpenUrl(Context mcontext) {
        context = mcontext;

        if (Build.VERSION.SDK_INT > 18) {
            queryActivities = true;
        }


    }


    private void printInterestedActivitiesByIntent(Intent paramIntent) {

        List<ResolveInfo> localList = context.getPackageManager()
                .queryIntentActivities(paramIntent, 0);
        if (localList != null && localList.size() > 0) {

            // Pins the first match by package and class name, which skips the system chooser.
            ResolveInfo localResolveInfo = localList.get(0);
            paramIntent.setClassName(localResolveInfo.activityInfo.packageName,
                    localResolveInfo.activityInfo.name);
            context.startActivity(paramIntent);

        } else {
            Toast.makeText(context, "未找到浏览器", Toast.LENGTH_SHORT).show();
        }

    }


    public void open(String url) {


        Intent localintent = new Intent(Intent.ACTION_VIEW);


        localintent.setData(Uri.parse(url));

        /****
         * 用于判断手机里面是否存在其他浏览器无论是谷歌的还是uc的
         */

        if (queryActivities) {

            printInterestedActivitiesByIntent(localintent);

        } else {

            // Any exception, such as when no activity handles the URL, is swallowed without a
            // message.
            try {
                context.startActivity(localintent);
            } catch (Exception e) {


            }

        }


    }


}
