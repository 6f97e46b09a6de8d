/*
 * Downloads a file from a URL into a fixed folder on external storage, then either offers it for
 * installation when its name contains ".apk" or adds it to the device's image gallery. downfile
 * drives the work: it checks that the target path stays inside the folder, then passes the URL to
 * downloadapk. downloadapk forwards the xUtils callbacks through the private DownListener to
 * toasts, the optional failedlistener and a notification. The constructors register a receiver for
 * package-install broadcasts that shows a toast, so onDestroy must be called to unregister it.
 * setInfo supplies the values the handler sends along with earnid.
 */
package com.lantenix.lexiang.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.netconn.Wall_Net;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DownFileHelper {
    private Context context;
    private String downurl;
    private String filename;
    /**
     * Notification id used when posting the install notification; it stays 0, so each new post
     * replaces the previous one.
     */
    private int Rsone = 0;
    /**
     * When true, the installer is launched as soon as an APK download succeeds; set through
     * setisopenonend.
     */
    private boolean openonend = false;
    /**
     * Starts as the service intent built in initview and is replaced by an installer activity
     * intent once an APK has downloaded.
     */
    private PendingIntent pIntent;
    /**
     * Set through setInfo and sent, together with earnid, by the handler's network call.
     */
    private String account, password, deviceid;
    /**
     * Stays 0 when the three-argument constructor is used.
     */
    private int earnid = 0;
    private Notification notification;
    private NotificationManager manager;
    private RemoteViews view;
    private MyNotifyChangedReceive receiver;
    private Intent intent = new Intent();
    private failedlistener listener;

    /**
     * Builds the notification pieces, then registers the install receiver. The handler field is
     * already assigned here because field initializers run before the constructor body, so the
     * receiver's callbacks run on that handler's thread.
     */
    public DownFileHelper(Context mcontext, String mdownurl, String mfilename,
                          int mearnid) {
        context = mcontext;
        downurl = mdownurl;
        filename = mfilename;
        earnid = mearnid;
        initview();

        receiver = new MyNotifyChangedReceive();
        IntentFilter localintentfilter = new IntentFilter();
        localintentfilter.addAction("android.intent.action.PACKAGE_ADDED");
        // Highest int priority, so this filter is ordered first among receivers of the same
        // broadcast.
        localintentfilter.setPriority(2147483647);
        // Package broadcasts carry a "package:" data URI, and a filter with this action but no
        // scheme would not match them.
        localintentfilter.addDataScheme("package");
        mcontext.registerReceiver(receiver, localintentfilter, null, handler);
    }

    /**
     * Same setup as the four-argument constructor but leaves earnid at 0.
     */
    public DownFileHelper(Context mcontext, String mdownurl, String mfilename) {

        context = mcontext;

        downurl = mdownurl;
        filename = mfilename;
        initview();

        receiver = new MyNotifyChangedReceive();
        IntentFilter localintentfilter = new IntentFilter();
        localintentfilter.addAction("android.intent.action.PACKAGE_ADDED");
        localintentfilter.setPriority(2147483647);
        localintentfilter.addDataScheme("package");
        mcontext.registerReceiver(receiver, localintentfilter, null, handler);
    }

    /**
     * Starts an asynchronous xUtils download to path and maps each callback onto the listener.
     * Both flags are false, so the download neither resumes a partial file nor renames it from the
     * response.
     */
    private void downloadapk(String url, String path,
                             Context context1, DownListener downListener1) {


        HttpUtils httpUtils = new HttpUtils();

        httpUtils.download(url, path, false, false, new RequestCallBack<File>() {
            // Progress is forwarded as total and current byte counts.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                downListener1.loading(total, current);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (downListener1 != null) {

                    downListener1.onSuccess(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (downListener1 != null) {
                    downListener1.onFailed(s);
                }
            }

            @Override
            public void onStart() {
                if (downListener1 != null) {

                    downListener1.onStart();
                }
            }
        });

    }

    /**
     * Bridge between the xUtils callback and downfile, keeping the transfer code apart from the UI
     * reactions.
     */
    private interface DownListener {
        void onStart();

        void onSuccess(File respinse);

        void onFailed(String str);

        void loading(long max, long current);


    }


    private void setloading(long max, long current) {
    }

    /***
     * 文件大小换算
     *
     * @param sizefrombyte
     * @return
     */
    private String sizefrombyte(long sizefrombyte) {
        // Formats a byte count. Above 1 MiB it shows megabytes rounded to one decimal, e.g.
        // 1572864 bytes gives 1.5 and "1.5M". Above 1 KiB it shows whole kilobytes truncated, e.g.
        // 2560 gives "2K". A count of 1024 or fewer leaves the result empty.
        String size = "";
        if (sizefrombyte > 1024 * 1024) {
            float sizeM = sizefrombyte / 1024f / 1024f;

            // Multiplying by 10, rounding and dividing by 10f keeps exactly one decimal place.
            size = Math.round(sizeM * 10) / 10f + "M";
        } else if (sizefrombyte > 1024) {
            long sizeK = sizefrombyte / 1024;
            size = sizeK + "K";

        }
        return size;
    }

    /**
     * Creates the notification, its manager, a remote view, and a default pending intent that
     * targets a service through the custom action. It must run before downfile, and both
     * constructors call it.
     */
    private void initview() {
        notification = new Notification();// 定义notification
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        view = new RemoteViews(context.getPackageName(),
                R.layout.jzksetting_main_list_item);

        intent.setAction("com.jianzhiku.adproject.action.MyNotifyClick_Action");

        pIntent = PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * Reacts to package-install broadcasts delivered through the filter built in the constructors
     * by showing a success toast.
     */
    public class MyNotifyChangedReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Uri uri = intent.getData();
            uri.getSchemeSpecificPart();


            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                Toast.makeText(context, "安装成功", Toast.LENGTH_LONG).show();
                context.getPackageManager();
                new Intent();
            }
        }

    }

    /***
     * 下载文件，根据文件名判断类型：
     * apk 下载后可安装，其他文件作为图片插入相册
     */

    public void downfile() {
        // Sets the notification icon and text, creates the download folder if it is missing,
        // rejects file names that escape the folder, and starts the download. Results arrive later
        // on the callbacks below.
        notification.icon = R.drawable.icon;

        view.setImageViewResource(R.color.lightblue, R.drawable.hallicon02new);

        view.setTextViewText(R.id.patch, filename);


        // All downloads go into this one folder. mkdir creates only the last level, so the parent
        // must already exist.
        String apkpath = "/sdcard/jianzhiku/";
        File file = new File(apkpath);
        if (!file.exists()) {
            file.mkdir();
        }

        // The name comes from the caller, so a value like "../x.apk" would resolve to
        // /sdcard/x.apk. Such names end the call with a failure toast and listener.failed() before
        // any network request.
        if (!isInsideFolder(file, new File(apkpath + filename))) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
            if (listener != null) {
                listener.failed();
            }
            return;
        }


        downloadapk(downurl, apkpath + filename, context,
                new DownListener() {

                    @Override
                    public void onSuccess(File file1) {


                        setloading(0, 0);

                        // listener is null when setFailed was never called, so every use is
                        // guarded.
                        if (listener != null) {

                            listener.success();

                        }
                        Toast.makeText(context,
                                "图片保存为" + file1.getAbsolutePath(), Toast.LENGTH_LONG).show();

                        // The type test is a substring match anywhere in the name, so "a.apk.jpg"
                        // counts as an APK and is not inserted as an image.
                        if (file1.getName().contains(".apk")) {

                            Intent i = new Intent();
                            // Needed because context may not be an Activity, and starting an
                            // activity from a non-Activity context requires a new task.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            i.setAction(android.content.Intent.ACTION_VIEW);

                            i.setDataAndType(Uri.fromFile(file1),
                                    "application/vnd.android.package-archive");
                            if (openonend) {

                                context.startActivity(i);
                            }
                            // The same installer intent backs the notification, so tapping it
                            // opens installation even when openonend is false. FLAG_AUTO_CANCEL
                            // removes the notification after the tap.
                            pIntent = PendingIntent.getActivity(context, 0, i, 0);
                            notification.contentIntent = pIntent;
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            manager.notify(Rsone, notification);
                        }

                        /***插入图片***/
                        if (!file1.getName().contains(".apk")) {
                            try {
                                // insertImage copies the file into the gallery with filename as
                                // its title. The scan broadcast asks the media scanner to index
                                // the downloaded file itself. A FileNotFoundException is only
                                // printed.
                                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                        file1.getAbsolutePath(), filename, null);
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file1.getAbsolutePath())));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onStart() {
                        Toast.makeText(context, "开始下载...", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onFailed(String errormsg) {
                        // Any transport or server failure ends here; the xUtils error text is not
                        // shown.
                        Toast.makeText(context, "下载失败,请检查网络"
                                , Toast.LENGTH_LONG).show();

                        if (listener != null) {

                            listener.failed();

                        }
                    }

                    @Override

                    public void loading(long max, long current) {

                        setloading(max, current);


                    }
                });


    }

    /**
     * Attached to the thread that creates this object, which also runs the receiver's onReceive.
     * On any message it sends account, password, earnid and deviceid through Wall_Net.Insert and
     * shows the message parsed from a successful response. Failures produce nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Wall_Net.Insert(account, password, earnid, deviceid, new HttpHelper.HttpStatusListener() {
                @Override
                public void success(String status) {
                    MsgAndCode info = MsgAndCode.StringToModel(status);
                    Toast.makeText(context, info.getmsg(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void failed(String msg) {

                }
            });


        }
    };

    /**
     * Compares canonical paths, which resolve "." and ".." and symbolic links. It requires the
     * separator after the base, so a sibling such as "/sdcard/jianzhikuX/a" does not pass, and the
     * folder itself also fails. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unregisters the receiver registered in the constructor. Call it once when the owner is
     * destroyed, because unregistering twice throws IllegalArgumentException.
     */
    public void onDestroy() {

        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public void setFailed(failedlistener listener1) {
        listener = listener1;
    }

    /**
     * Reports the final outcome: failed after a rejected path or a failed download, success once
     * the file is saved.
     */
    public interface failedlistener {
        void failed();

        void success();
    }


    public void setInfo(String account1, String password1, String deviceid1) {

        account = account1;
        password = password1;
        deviceid = deviceid1;
    }

    /**
     * Takes effect only if it is set before the download's success callback runs.
     */
    public void setisopenonend(boolean open) {

        openonend = open;
    }


}
