/*
 * Builds a home-screen fragment with an image slideshow and its indicator dots, a list of
 * recommended missions, a grid of mission groups and an app update check. initview reads the
 * stored user and refreshes the cached lock-screen missions through updsuopingdb when they are
 * more than eight hours old. It then starts network requests: their callbacks either fill adapters
 * directly or post message 0 to handler, which binds alllist to the grid. A background thread
 * compares the server's version code with the installed one. onResume and onPause reset the
 * slideshow and start or cancel a delayed handler2 message. The click listeners read the shared
 * fields user, plist and alllist, so those lists must match what the adapters show.
 */
package com.lantenix.lexiang;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.Dialog.MessageDialog;
import com.lantenix.lexiang.adapter.GroupAdapter;
import com.lantenix.lexiang.adapter.MissionRecommendAdapter;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.db.HistoryDbCmd;
import com.lantenix.lexiang.db.HomeImgDbCmd;
import com.lantenix.lexiang.db.SuoPingDbCmd;
import com.lantenix.lexiang.model.Earn_Group_Model;
import com.lantenix.lexiang.model.Earn_Phone_Model;
import com.lantenix.lexiang.model.MsgAndCode;
import com.lantenix.lexiang.model.SuoPing_Model;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.netconn.Earn_Phone_Net;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.netconn.Msg;
import com.lantenix.lexiang.ui.HighLight;
import com.lantenix.lexiang.ui.HuanDengPian;
import com.lantenix.lexiang.ui.MyScrollGridView;
import com.lantenix.lexiang.ui.ScrollListView;
import com.lantenix.lexiang.util.DownFileHelper;
import com.lantenix.lexiang.util.FileUtil;
import com.lantenix.lexiang.util.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentCategory extends Fragment implements View.OnClickListener {



    /**
     * Slideshow view that accepts a page-change listener; onPause calls its onDestroy and onResume
     * moves it back to page 0.
     */
    private HuanDengPian huandengpian;
    private Context context;

    private MyScrollGridView home_listview;

    private View home_money_btn;
    private TextView home_introducer;
    private View home_introducer_btn;
    private View xinshoubtn;
    private ScrollListView home_missionlistview;
    /**
     * Minimum plugin version from the version check; testadproject accepts an installed plugin
     * only at or above it. It stays 0 until the check thread sets it, so before then any installed
     * version passes.
     */
    private int updminlv;
    /**
     * Preferences store named "ads" that holds the beta flag, the cached home group list, the
     * update minimum level and the first-run flag.
     */
    private SharePreferenceUtil util;

    private MsgAndCode msgcode;
    SuoPingDbCmd dbCmd;
    HistoryDbCmd historyDbCmd;
    /**
     * Installed version code as a string, sent with each mission request.
     */
    String versioncode;

    private TextView yue;

    private TextView home_money;

    private LinearLayout allpoints;
    private ImageView[] dots;
    /**
     * Index of the highlighted indicator dot; onPageSelected uses it to un-highlight the old dot,
     * and onResume resets it to 0 with the slideshow.
     */
    private int currentIndex = 0;
    private View content_bar_back;
    private UserInfoModel user;

    boolean isrunning = false;
    int picindex = 0;
    /**
     * Groups behind the grid; the grid click listener indexes it by position, so it must hold the
     * same items the adapter was built from.
     */
    private List<Earn_Group_Model> alllist = new ArrayList<>();
    /**
     * Recommended missions; replaced on each successful request and indexed by position in the
     * mission list click handler.
     */
    private List<Earn_Phone_Model> plist = new ArrayList<>();
    /**
     * Message text from the version check, used as the body of the update dialog.
     */
    private String prompt = "";
    Runnable testThread = null;
    private String account;
    private String password;
    private HighLight mHightLight;

    /**
     * Cached lock-screen missions from the database; the first row's update time serves as the
     * timestamp of the whole cache.
     */
    private List<SuoPing_Model> thelist = new ArrayList<>();
    boolean cannext = true;
    View v;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the container.
        v = inflater.inflate(R.layout.ad_main, null);
        initview(v);
        return v;
    }

    /**
     * Binds every view, creates the preference and database helpers, and starts all the
     * asynchronous loads; onCreateView calls it once per view creation.
     */
    private void initview(View v) {

        context = getActivity();
        // User is read once here and again in onResume, so the click gates see a login made in
        // another screen.
        user = MyApplication.getInstance().loadUserInfo();
        account = user.getAccount();
        password = user.getpassword();
        content_bar_back = v.findViewById(R.id.content_bar_back);
        content_bar_back.setVisibility(View.INVISIBLE);
        huandengpian = (HuanDengPian) v
                .findViewById(R.id.huandengpian);

        util = new SharePreferenceUtil(context, "ads");
        historyDbCmd = new HistoryDbCmd(context);
        dbCmd = new SuoPingDbCmd(context);
        yue = (TextView) v.findViewById(R.id.yue);
        home_listview = (MyScrollGridView) v.findViewById(R.id.home_listview);

        allpoints = (LinearLayout) v.findViewById(R.id.allpoints);
        home_missionlistview = (ScrollListView) v
                .findViewById(R.id.home_missionlistview);
        home_money_btn = v.findViewById(R.id.home_money_btn);
        xinshoubtn = v.findViewById(R.id.xinshou_btn);
        xinshoubtn.setOnClickListener(this);
        home_money_btn.setOnClickListener(this);
        home_introducer_btn = v.findViewById(R.id.home_introducer_btn);
        home_introducer_btn.setOnClickListener(this);

        home_introducer = (TextView) v.findViewById(R.id.home_introducer);
        home_money = (TextView) v.findViewById(R.id.home_money);
        // Placeholder amount; the beta-off branch below or onActivityResult may overwrite it.
        home_money.setText("2.0");
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versioncode = info.versionCode + "";
            Log.d("DEBUG", versioncode);
            Log.d("debug", "initview haveuser");
            thelist = dbCmd.GetStepList();
            Log.d("debug", "thelist.size=" + thelist.size());
            if (thelist.size() > 0) {
                // updtime must hold a decimal millisecond count, because the catch below handles
                // only NameNotFoundException and a parse error would propagate.
                Long millstamp = Long.parseLong(thelist.get(0).getUpdtime());
                Long nowtime = System.currentTimeMillis();
                // Cache age in milliseconds. For example, a timestamp nine hours old gives
                // 32,400,000, which is above 28,800,000 (8 × 3600 × 1000), so the table is
                // refreshed.
                Long l = nowtime - millstamp;
                // refresh the lock-screen missions when the cache is older than 8 hours
                if (l > 28800000) {
                    updsuopingdb();
                }
            }
            // On success this replaces plist and sets a new adapter; a failure leaves the list as
            // it was.
            Earn_Phone_Net.MissionRecommend(account, password, versioncode,
                    new HttpHelper.HttpStatusListener() {

                        @Override
                        public void success(String json) {
                            System.out.println(json + "ZZZZZZZZZZZ");
                            plist = Earn_Phone_Net.StringToPhoneList(json);
                            MissionRecommendAdapter adapter = new MissionRecommendAdapter(
                                    context, plist);
                            home_missionlistview.setAdapter(adapter);
                        }

                        @Override
                        public void failed(String obj) {

                        }
                    });
            // Continues to TaskInfoActivity only when the user's uid is empty and the account is
            // non-empty; every other combination shows the sign-in toast and opens
            // LoginActivityNew.
            home_missionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {

                    if (user.getuid().equals("")) {

                        if (user.getAccount() != null && !user.getAccount().equals("")) {
                            Intent intent = new Intent(context,
                                    TaskInfoActivity.class);
                            intent.putExtra("earnid", plist.get(position).getid());
                            intent.putExtra("pname", plist.get(position).getPname());
                            intent.putExtra("pid", plist.get(position).getPid());
                            // The showtime value followed by a days-until-expiry suffix.
                            intent.putExtra("timeleft", plist.get(position).getShowtime() + "天到期");
                            Date currentTime = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm");
                            String dateString = formatter.format(currentTime);
                            // A history row is written with the click time, formatted as
                            // yyyy-MM-dd HH:mm, before the task screen starts.
                            historyDbCmd.Add(plist.get(position).getid(),
                                    plist.get(position).getthemoney(), plist
                                            .get(position).getprizename(), plist
                                            .get(position).getdetail(), dateString,
                                    plist.get(position).getPname(), plist
                                            .get(position).getPid(), plist.get(position).getShowtime());
                            startActivity(intent);
                        } else {
                            Toast.makeText(
                                    context,
                                    "请先注册或登录，否则将无法统计到您赚取的金额",
                                    Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context,
                                    LoginActivityNew.class));
                        }
                    } else {
                        Toast.makeText(context,
                                "请先注册或登录，否则将无法统计到您赚取的金额",
                                Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context,
                                LoginActivityNew.class));
                    }
                }

            });

            // Dots must be set up before the first page change, so their listener is attached here
            // during setup.
            initpoints();

            // When the beta flag is off, the lock-screen missions are refreshed at once, whatever
            // the cache age, and the new-user task views are shown.
            if (!util.getbate()) {
                updsuopingdb();
                // Both branches set the same views; a withdraw amount of 0 also puts the uid into
                // the introducer text.
                int money = user.getWithdraw();
                if (money == 0) {
                    xinshoubtn.setVisibility(View.VISIBLE);
                    home_money_btn.setVisibility(View.VISIBLE);
                    yue.setText("新手任务");
                    home_money.setText("1元");
                    home_introducer.setText(user.getuid());
                } else {
                    xinshoubtn.setVisibility(View.VISIBLE);
                    home_money_btn.setVisibility(View.VISIBLE);
                    yue.setText("新手任务");
                    home_money.setText("1元");
                }
                // A non-empty uid fetches groups from the network and caches a non-empty result in
                // preferences; an empty uid uses the cached list. Both paths post message 0 so the
                // grid is bound through handler.
                if (!user.getuid().equals("")) {
                    Earn_Phone_Net.GetGroup(account,password,
                            versioncode, new HttpHelper.HttpStatusListener() {

                                @Override
                                public void success(String json) {
                                    System.out.println(json);
                                    alllist = Earn_Phone_Net
                                            .StringToList(json);
                                    if(alllist!=null&&alllist.size()>0){
                                        util.sethomegrouplist(alllist);
                                    }
                                    // Posted even for a null or empty result; handler then shows
                                    // the check-network toast instead of binding.
                                    handler.sendEmptyMessage(0);

                                }

                                @Override
                                public void failed(String obj) {

                                }
                            });
                } else {
                    alllist = util.gethomegrouplist();
                    handler.sendEmptyMessage(0);
                }
            }
            // Runs on the same pass, after any message 0 was queued. Because handler processes
            // that message only after initview returns, case 0 binds whatever alllist holds then,
            // which may be this list unless a network callback has replaced it.
            alllist = FileUtil.GetSortList();
            // In beta mode a click only logs; otherwise it goes through the same uid and account
            // gate as the mission list and then calls itclick.
            home_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    Earn_Group_Model eg = alllist.get(position);


                    if (util.getbate()) {
                        Log.d("EEEEEE", "EEEEEEEEEEEE");
                    } else {
                        if (user.getuid().equals("")) {
                            if (user.getAccount() != null && !user.getAccount().equals("")) {
                                itclick(eg);
                            } else {
                                Toast.makeText(
                                        context,
                                        "请先注册或登录，否则将无法统计到您赚取的金额",
                                        Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(context,
                                        LoginActivityNew.class));
                            }
                        } else {
                            Toast.makeText(context,
                                    "请先注册或登录，否则将无法统计到您赚取的金额",
                                    Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context,
                                    LoginActivityNew.class));
                        }
                    }




                }

            });

            // Version check runs off the main thread because Msg.CheckVision is called
            // synchronously. It stores the minimum plugin level and the prompt, then posts 6 when
            // the server code is newer; for example, server 12 against installed 11 posts it.
            new Thread() {
                public void run() {
                    MsgAndCode code = Msg.CheckVision();
                    updminlv = code.getlv();
                    util.setupdminlv(updminlv);
                    prompt = code.getmsg();
                    try {
                        int nowversioncode = context.getPackageManager()
                                .getPackageInfo(
                                        context.getPackageName(),
                                        0).versionCode;
                        System.out.println(nowversioncode
                                + "^^^^^^^^^^^^^^^^^^^^^^^^^"
                                + code.getcode());
                        if (code.getcode() > nowversioncode) {
                            handler.sendEmptyMessage(6);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ;
            }.start();
        } catch (PackageManager.NameNotFoundException e) {

        }
    }


    /**
     * One dot is shown per row in the home image table, taken from the first children of
     * allpoints. The layout must therefore have at least that many ImageView children, or
     * getChildAt returns null.
     */
    private void initpoints() {
        Log.d("FC", "INITPOINTS");
        int theindex = 0;
        HomeImgDbCmd homeimgdb = new HomeImgDbCmd(context);
        theindex = homeimgdb.getList().size();
        dots = new ImageView[theindex];
        for (int i = 0; i < theindex; i++) {
            dots[i] = (ImageView) allpoints.getChildAt(i);
            dots[i].setVisibility(View.VISIBLE);
            dots[i].setImageResource(R.drawable.ic_point_normal);
        }
        // Only a non-empty array gets a highlighted first dot, so index 0 is never read on an
        // empty array.
        if (theindex > 0) {
            dots[0].setImageResource(R.drawable.ic_point_pressed);
        }
        huandengpian.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages without a matching dot and reselection of the current page are ignored, so
                // currentIndex always points at an existing dot.
                if (position < 0 || position > dots.length - 1
                        || currentIndex == position) {
                    return;
                }
                // For example, moving from page 0 to page 2 highlights dot 2, resets dot 0 and
                // sets currentIndex to 2.
                dots[position]
                        .setImageResource(R.drawable.ic_point_pressed);
                dots[currentIndex]
                        .setImageResource(R.drawable.ic_point_normal);

                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * If the plugin package is installed, an uninstall request opens with an expired-plugin toast;
     * otherwise the plugin APK is downloaded from HttpHelper.downplug and opened when the download
     * finishes. showvideoad calls this only after rejecting the plugin, so an installed copy here
     * is one that is too old or lacks the video activity.
     */
    private void Addadproject() {
        if (hasad()) {
            Uri packageURI = Uri.parse("package:com.jianzhiku.adproject");
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
                    packageURI);
            startActivity(uninstallIntent);
            Toast.makeText(context, "您的赚钱插件已经过期，需卸载后安装新版", Toast.LENGTH_SHORT).show();
        } else {
            DownFileHelper dfh = new DownFileHelper(context,
                    HttpHelper.downplug, "jzk_plugin.apk");
            dfh.setisopenonend(true);
            dfh.downfile();
        }
    }

    /**
     * Whether the plugin package is installed; getPackageInfo throws when it is not, and that maps
     * to false.
     */
    private boolean hasad() {
        try {
            context.getPackageManager().getPackageInfo(
                    "com.jianzhiku.adproject", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Runs on the thread that created the fragment. Code 0 binds alllist to the grid or shows a
     * network toast when it is null or empty; code 7 shows the tip mask and records that the first
     * run has happened. Only these two codes have cases.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    if (alllist == null || alllist.size() == 0) {
                        Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        GroupAdapter adapter = new GroupAdapter(context,
                                alllist);
                        home_listview.setAdapter(adapter);
                    }
                    break;

                case 7:
                    showTipMask();
                    util.setissfirst();

            }
        }

        ;
    };
    /**
     * Moves the slideshow to page msg.arg1 with animation; any exception from the view is
     * swallowed.
     */
    Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            try {
                huandengpian.setCurrentItem(msg.arg1, true);
            } catch (Exception e) {
            }
        }

        ;
    };
    /**
     * Only logs; onResume posts code 0 to it with a 6000 ms delay and onPause removes that
     * message.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("FRAGMENT", "handler2");
        }
    };


    /**
     * Requires showTipMask to have run first, since mHightLight is created only there.
     */
    public void add(View view) {
        mHightLight.show();
    }


    /**
     * Overlays a highlight on the new-user button, anchored to HallActivity's container, and
     * places the info_up layout at the button's horizontal centre just below it. For example, a
     * target with left 100, width 80 and bottom 300 gives leftMargin 140 and topMargin 300.
     */
    private void showTipMask() {

        mHightLight = new HighLight(context)
                .anchor(HallActivity.getInstance().findViewById(R.id.container))
                .addHighLight(R.id.xinshou_btn
                        , R.layout.info_up
                        , new HighLight.OnPosCallback() {
                            @Override
                            public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                marginInfo.leftMargin = rectF.left + rectF.width() / 2;
                                marginInfo.topMargin = rectF.bottom;
                            }
                        }).setClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {

                    }
                });

        mHightLight
                .show();

    }

    /**
     * Update prompt: the left button dismisses the dialog and downloads the new APK from
     * HttpHelper.theurl plus /earn/down, opening it when done; the right button finishes
     * HallActivity. Because the dialog cannot be cancelled, one of the two must be chosen.
     */
    private void showonedialog() {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage("发现新版本，请更新！", prompt + "\n");
        dialog.setDialogLeftClickListener(new MessageDialog.DialogLeftClickListener() {
            @Override
            public void leftclick(Dialog dialog) {
                dialog.dismiss();
                DownFileHelper dfh = new DownFileHelper(context,
                        HttpHelper.theurl+"/earn/down", "jzk.apk");
                dfh.setisopenonend(true);
                dfh.downfile();

            }
        });
        dialog.setDialogRightClickListener(new MessageDialog.DialogRightClickListener() {

            @Override
            public void rightclick(Dialog dialog) {
                HallActivity.getInstance().finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        dialog.fillView(getActivity());
    }

    @Override
    public void onClick(View view) {
    }

    public void itclick(Earn_Group_Model eg) {


    }

    /**
     * Starts the plugin's video activity with the account and password only when the plugin is
     * installed at or above updminlv and the activity resolves; in every other case Addadproject
     * runs.
     */
    private void showvideoad() {
        if (testadproject()) {
            if (testhasintent("com.jianzhiku.adproject",
                    "bumiu.plugin.VideoActivity")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.jianzhiku.adproject",
                        "bumiu.plugin.VideoActivity"));
                intent.putExtra("account", account);
                intent.putExtra("password", password);

                startActivity(intent);
            } else {
                Addadproject();
            }
        } else {
            Addadproject();
        }
    }

    /**
     * For example, with updminlv 5 and plugin versionCode 4 this returns false, and Addadproject
     * then finds the package and asks to uninstall it.
     */
    private boolean testadproject() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    "com.jianzhiku.adproject", 0);
            if (pi != null && (updminlv <= pi.versionCode)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the explicit package and class name resolve to an activity on this device.
     */
    private boolean testhasintent(String packname, String classname) {
        Intent intent = new Intent();
        intent.setClassName(packname, classname);
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, 0);
        return ri != null;
    }



    /**
     * Installed check for a second package, done the same way as hasad.
     */
    private boolean testjzkproject() {
        try {
            context.getPackageManager().getPackageInfo(
                    "com.jianzhiku.jianzhi", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Branches on resultCode, not requestCode. Code 2 calls gotohomejob; any other code expects an
     * Intent with extras holding an int "money", which is shown divided by 100, so 250 becomes
     * "2.5".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 2:
                gotohomejob();
                break;
            default:
                Bundle b = data.getExtras();
                int incomebalance = b.getInt("money");
                home_money.setText("" + incomebalance / 100f);
                break;
        }
    }

    public void gotohomejob() {
    }

    /**
     * Requires showTipMask to have created mHightLight.
     */
    public void remove(View view) {
        mHightLight.remove();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Cancels the pending handler2 message and releases the slideshow; onResume restarts both.
     */
    @Override
    public void onPause() {
        super.onPause();
        isrunning = false;
        handler2.removeMessages(0);
        huandengpian.onDestroy();
    }

    /**
     * Reloads the user, resets the dot index and the slideshow to page 0, and schedules handler2
     * in six seconds; onPause undoes this scheduling.
     */
    @Override
    public void onResume() {
        super.onResume();
        user = MyApplication.getInstance().loadUserInfo();
        currentIndex = 0;
        isrunning = true;
        picindex = 0;
        huandengpian.setCurrentItem(0);
        handler2.sendEmptyMessageDelayed(0, 6000);
    }

    /**
     * Credentials are read from the stored user when the call is made, not from the fields. On
     * success, each mission is written with its list index and one shared timestamp.
     */
    void updsuopingdb() {
        Earn_Phone_Net.MissionSuoPing(MyApplication.getInstance().loadUserInfo()
                .getAccount(), MyApplication.getInstance()
                .loadUserInfo().getpassword(), new HttpHelper.HttpStatusListener() {

            @Override
            public void success(String json) {
                System.out.println(json + "DDDDDDDDDDBBBBBBBBBBBBBB");
                List<SuoPing_Model> list = Msg.StringToSuoPingList(json);
                // A single timestamp covers every row, and initview reads it from the first cached
                // entry for its eight-hour check.
                String updatetime = System.currentTimeMillis() + "";
                for (int i = 0; i < list.size(); i++) {
                    dbCmd.AddMission(i, list.get(i).getPid(), list.get(i)
                            .getTitle(), list.get(i).getDetail(), list.get(i)
                            .getType(), list.get(i).getPrice(), list.get(i)
                            .getRandom(), list.get(i).getHid(), list.get(i)
                            .getImgurl(), updatetime, list.get(i).getPpid(),
                            list.get(i).getPname(), list.get(i).getShowtime(),
                            list.get(i).getTname());
                }

            }

            @Override
            public void failed(String obj) {

            }
        });

    }
}
