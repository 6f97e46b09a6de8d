/*
 * Shows a looping banner of network images in a ViewPager with a row of dots, and turns a tap on a
 * slide into an activity launch. Slide data comes either from the "homeslide" cache entry or from
 * Task.getFocusPic. setSlideData parses its parallel arrays into maps keyed by slide position and
 * builds the pages through initViews. A single-thread scheduler advances currentIndex every four
 * seconds and hands the page change to pageHandler; it is stopped on detach and restarted on
 * attach or reload. A tap writes actionType and its related fields, then clickHandler reads them
 * to pick the target screen.
 */
package com.lantenix.lexiang.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.TaskInfoActivity;
import com.lantenix.lexiang.WebViewActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.util.ACache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideShowView extends FrameLayout {
    private Context context;
    // 使用universalimageloader读取网络图片
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private String[] imageUrls ;
    /**
     * Maps each image URL to the decimal string of its position; the other four maps use that same
     * string as key, so a tap joins them through it. A URL listed twice maps to its later
     * position.
     */
    private Map urlToIndex = new HashMap();
    private Map taskInfoMap = new HashMap();
    private Map adTypeMap = new HashMap();
    private Map appClassMap = new HashMap();
    private Map webUrlMap = new HashMap();
    private List<View> dotViews = new ArrayList<View>(); // 圆点视图集合
    private ViewPager viewPager;
    private List<ImageView> imageViews = new ArrayList<ImageView>(); // 滚动图片视图集合
    /**
     * Written by onPageSelected and advanced by AutoScrollTask on the scheduler thread, so
     * auto-scroll resumes from whatever page the user last landed on.
     */
    private int currentIndex = 0; // 当前图片的索引号
    private String uid;
    private String scode;
    /**
     * These fields are filled by the tap listener right before it messages clickHandler, which
     * reads them when the message is handled.
     */
    private String actionType;
    private String taskType;
    private String channel;
    private String taskId;
    private String targetClassName;
    private String webUrl;
    private ACache dataCache;
    // an ScheduledExecutorService can schedule tasks to run after a given delay,
    // or to execute periodically.
    private ScheduledExecutorService scheduler;
    // handler for receiving messages from the ScheduledExecutorService thread
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the looper of the thread that built this view, so the ViewPager is moved
            // there and not on the scheduler thread.
            viewPager.setCurrentItem(currentIndex);
        }

    };
    private Handler clickHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            context = getContext();
            // Type "0" opens the task screen with the type, channel and id split out of the task
            // string by the tap listener.
            if (actionType.equals("0")) {
                Intent in = new Intent(context,TaskInfoActivity.class);
                in.putExtra("taskid",taskId);
                in.putExtra("tasktype",taskType);
                in.putExtra("channel", channel);
                context.startActivity(in);
            } else if (actionType.equals("1")) {
                if (!targetClassName.equals("null")) { //if the target class name is specified, directly call the target
                    try {
                        // Needs a fully qualified class name; a name that cannot be found is
                        // swallowed and the tap does nothing.
                        Class targetClass = Class.forName(targetClassName);
                        Intent in = new Intent(context,targetClass);
                        context.startActivity(in);
                    } catch (ClassNotFoundException e) {
                        // do nothing
                    }

                }
            } else if (actionType.equals("2")) { //action type 2: open a url link
                // The literal "null" appears when String.valueOf met a missing map entry, so a
                // slide without a weburl entry opens nothing.
                if (!webUrl.equals("null")) {
                    Intent in = new Intent(context,WebViewActivity.class);
                    in.putExtra("taskid","");
                    in.putExtra("tasktype","");
                    in.putExtra("weburl",webUrl);
                    in.putExtra("webtitle","活动");
                    context.startActivity(in);
                }
            }
        }
    };
    public SlideShowView(Context context) {
        this(context, null);
    }
    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.lun1) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.lun1) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.lun1) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(0))
                .build(); // 创建配置过得DisplayImageOption对象

        dataCache = ACache.getInstance(this.context);
        // Loaded once the view is attached, after the screen has called setUid and setScode.
        post(new Runnable() { public void run() { loadSlideData(); } });
        // Started here, so the scheduler already exists when onAttachedToWindow checks isShutdown
        // and is not started twice on the first attach.
        startAutoScroll();

    }

    private void initViews(Context context) {
        // With no URLs parsed yet (or an empty "ad" array) nothing is inflated and no adapter is
        // set.
        if (imageUrls == null || imageUrls.length == 0) {
            return;
        }
        Log.e("focus1", "" + imageUrls.length);
        // The layout is inflated only once; later calls from reload or a fresh server response
        // reuse it and just rebuild pages and dots.
        if (findViewById(R.id.viewPager) == null) LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
        imageViews.clear();
        dotViews.clear();
        ImageView imageView = null;
        View dotView = null;

        LinearLayout.LayoutParams dotParams = null;
        // 滚动图片右下方小圆点的LinearLayout布局
        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        dotLayout.removeAllViews();

        // 添加滚动图片视图

        for (int i = 0; i < imageUrls.length; i++) {
            // 根据图片的URL路径，实例化ImageView对象
            imageView = new ImageView(context);
            // 设置ImageView对象的标记为图片的URL路径
            imageView.setTag(imageUrls[i]);
            // Only the first page gets a placeholder background, behind the image the loader fills
            // in later.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.lun1); // 加载首页滚动图片
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(imageView);

            dotView = new ImageView(context);
            dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are pixels, so dots sit 8 px apart whatever the screen density.
            dotParams.leftMargin = 4; // 设置圆点之前的间隙
            dotParams.rightMargin = 4;
            dotLayout.addView(dotView, dotParams); // 添加圆点
            dotViews.add(dotView);
        }

        // A fresh adapter is attached on every call, so the pager restarts from the rebuilt
        // imageViews list.
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true); // 视图焦点
        // 设置ViewPager的适配器
        viewPager.setAdapter(new SlidePagerAdapter());
        // 设置ViewPager页面滚动和更改的监听器
        viewPager.setOnPageChangeListener(new PageChangeListener());

    }

    /**
     * Fetches slide data off the UI thread; results arrive through mStatusListener, not through
     * onPostExecute.
     */
    class FocusPicLoader extends AsyncTask<String[], String, Boolean> {
        HttpHelper.HttpStatusListener mStatusListener = new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
            }

            @Override
            public void success(String msg) {
                System.out.println(msg);

                try {
                    JSONObject json = new JSONObject(msg);
                    // Only code 0 with an "items" field is used; any other response leaves the
                    // slides and the cache untouched.
                    if (json.getInt("code") == 0) {

                       if (json.has("items")) {
                           String focusStr = json.getString("items");
                           // The same "homeslide" key is read by loadSlideData, so the next
                           // construction within the hour skips the network.
                           setSlideData(focusStr);
                           // 缓存一小时
                           dataCache.put("homeslide", focusStr, 3600);
                       }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        @Override
        protected Boolean doInBackground(String[]... args) {
            boolean ret = true;
            try {
                Map params = new HashMap();
                // args[0] is the two-element array passed to execute, in the order uid, scode.
                params.put("uid", args[0][0]);
                params.put("scode", args[0][1]);
                System.out.println(context.getClass().getName());
                // Sends the class name of the hosting context as the "target" parameter.
                params.put("target",context.getClass().getName());
                Task.getFocusPic(params, mStatusListener);

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from building or sending the request yields false.
                ret = false;
            }
            return ret;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {

            }
        }
    }

    /**
     * 开始轮播图切换
     */
    private void startAutoScroll() {
        // first run after 1s, then every 4s.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes one second after start, then one every four seconds, e.g. at 1
        // s, 5 s and 9 s.
        scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 4,
                TimeUnit.SECONDS);
    }

    /**
     * 停止轮播图切换
     */
    private void stopAutoScroll() {
        // Stops scheduling further runs of the task.
        scheduler.shutdown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only restarts after a detach has shut the scheduler down, because a shut-down executor
        // cannot accept new tasks.
        if (scheduler.isShutdown()) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the background thread from posting page changes to a view that is
        // off screen.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    private void loadSlideData() {
        imageViews = new ArrayList<ImageView>();

        // 滚动图片右下方指示的小圆点
        dotViews = new ArrayList<View>();

        System.out.println(context.getClass().getName());
        // A cached string is used as is; only a missing or empty entry triggers a network fetch
        // with the current uid and scode.
        String focusStr = dataCache.getAsString("homeslide");
        if (focusStr == null || focusStr.equals("")) {
            new FocusPicLoader().execute(new String[] { uid, scode});
        } else {
            setSlideData(focusStr);
        }


    }

    private void setSlideData(String focusStr) {
        try {
            // Each top-level array is optional and parsed independently; the maps are only added
            // to, so positions absent from a newer response keep older values.
            JSONObject json = new JSONObject(focusStr);
            if (json.has("ad")) {
                String slideStr = "";
                JSONArray slides = json.getJSONArray("ad");
                for (int i = 0; i < slides.length(); i++) {
                    // Joins URLs with commas, e.g. ["a","b"] gives "a,b," while recording a→"0"
                    // and b→"1".
                    slideStr += slides.getString(i) + ",";
                    urlToIndex.put(slides.getString(i), "" + i);
                    Log.e("focus", "Column " + slides.getString(i));
                }
                // Drops the trailing comma: "a,b," becomes "a,b"; an empty array leaves "" because
                // max keeps the end index at 0.
                slideStr = slideStr.substring(0, Math.max(0, slideStr.length() - 1));
                Log.e("focus", slideStr);
                // An empty string becomes a zero-length array so initViews returns early instead
                // of building one page with an empty URL.
                imageUrls = slideStr.isEmpty() ? new String[0] : slideStr.split(",");
                // Pages are built before the later arrays are parsed; that is fine because the tap
                // handler reads the maps only at click time.
                initViews(context);
            }
            if (json.has("ad_type")) {
                String slideTypeStr = "";
                JSONArray slides = json.getJSONArray("ad_type");
                for (int i = 0; i < slides.length(); i++) {
                    slideTypeStr += slides.getString(i) + ",";
                    // adTypeMap entries are looked up by tap position; see clickHandler for how
                    // values "0", "1" and "2" are handled.
                    adTypeMap.put(""+i,slides.getString(i));
                    Log.e("focus", "Column " + slides.getString(i));
                }
            }
            if (json.has("app_class")) {
                String slideTypeStr = "";
                JSONArray slides = json.getJSONArray("app_class");
                for (int i = 0; i < slides.length(); i++) {
                    slideTypeStr += slides.getString(i) + ",";
                    appClassMap.put(""+i, slides.getString(i));
                    Log.e("focus", "Column " + slides.getString(i));
                }
            }
            if (json.has("weburl")) {
                JSONArray slides = json.getJSONArray("weburl");
                for (int i = 0; i < slides.length(); i++) {
                    webUrlMap.put(""+i, slides.getString(i));
                    Log.e("focus", "Column " + slides.getString(i));
                }
            }
            if (json.has("tasks")) {
                JSONArray slides = json.getJSONArray("tasks");
                for (int i = 0; i < slides.length(); i++) {
                    JSONObject task = new JSONObject(slides.getString(i));
                    if (task.has("taskId")) {
                        Log.e("focus",task.getString("taskId"));

                        // Packs type, channel and id into one string, e.g. "3" + "1" + "1024"
                        // gives "311024"; the tap handler assumes type and channel are one
                        // character each.
                        taskInfoMap.put(""+i,task.getString("taskType")+task.getString("shareChannel")+task.getString("taskId"));

                    } else {
                        // Marks a position without a task id so the tap handler skips parsing but
                        // still dispatches on the ad type.
                        taskInfoMap.put(""+i, "false");
                    }

                }
            }

        } catch (JSONException e) {
            // Arrays parsed before the failing one stay in the maps, so a malformed response can
            // leave partial data.
            e.printStackTrace();

        }

    }

    /**
     * Stops the scheduler first so only one executor runs after startAutoScroll, rebuilds pages
     * from the URLs already held, then fetches fresh data bypassing the cache.
     */
    public void reload() {
        stopAutoScroll();
        imageViews = new ArrayList<ImageView>();
        dotViews = new ArrayList<View>();
        initViews(context);
        new FocusPicLoader().execute(new String[] { uid, scode});
        startAutoScroll();

    }

    /**
     * 填充ViewPager的页面适配器
     *
     */
    private class SlidePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The size check guards against a position beyond a list that was replaced or
            // shortened since the page was created.
            if (imageViews.size() > position) {
                ((ViewPager) container).removeView(imageViews.get(position));
            }


        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            // Reads the field each time, so replacing imageViews changes the count the pager sees.
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // 绑定图像视图事件
            ImageView imageView = imageViews.get(position);

            // A tap maps the view's URL tag to its position and acts only when taskInfoMap has
            // that position, so the "tasks" array must cover every clickable slide.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = v.getTag().toString();
                    Log.e("xl", urlToIndex.get(url).toString());
                    if (urlToIndex.containsKey(url)) {
                        String position = urlToIndex.get(url).toString();
                        if (taskInfoMap.containsKey(position)) {
                            // String.valueOf turns a missing entry into "null", which clickHandler
                            // treats as no target.
                            actionType = String.valueOf(adTypeMap.get(position));
                            targetClassName = String.valueOf(appClassMap.get(position));
                            webUrl = String.valueOf(webUrlMap.get(position));
                            if (actionType.equals("0")) {
                                // 任务信息格式：任务类型(1位) + 渠道(1位) + 任务ID
                                String taskInfo = taskInfoMap.get(position).toString();
                                if (!taskInfo.equals("false")) {
                                    Log.e("xl",taskInfo);
                                    // With "311024" this gives type "3", channel "1" and id
                                    // "1024".
                                    taskType = taskInfo.substring(0, 1);
                                    channel = taskInfo.substring(1, 2);
                                    taskId = taskInfo.substring(2, taskInfo.length());
                                    Log.e("xl", "任务类型：" + taskType+ " 渠道" + channel + " 任务ID:" + taskId);

                                }
                            } else if (actionType.equals("2")) {
                                taskType = "";
                                channel = "";
                                taskId = "";
                            } else {
                                taskType = "";
                                channel = "";
                                taskId = "";
                            }

                            // The launch itself happens in clickHandler, which reads the fields
                            // just written.
                            clickHandler.obtainMessage().sendToTarget();

                        }

                    }

                }
            });
            // The URL stored as the tag is what the loader fetches; loading, empty-URL and failure
            // states all show the same drawable from displayOptions.
            imageLoader.displayImage(imageView.getTag() + "", imageView,
                    displayOptions); // 使用ImageLoaderf方法显示网络图片
            ((ViewPager) container).addView(imageViews.get(position));
            return imageViews.get(position);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the ImageView itself, so identity is the right match.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved, and restoreState ignores what it gets.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     *
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // The cases follow ViewPager's scroll states: 1 dragging, 2 settling, 0 idle.
            switch (arg0) {
                case 1:// 手势滑动中
                    dragging = false;

                    break;
                case 2:// 界面切换中
                    dragging = true;

                    break;
                case 0:// 滑动结束，即切换完毕或者加载完毕
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (viewPager.getCurrentItem() == viewPager.getAdapter()
                            .getCount() - 1 && !dragging) {
                        // Reached only when idle follows a drag with no settling step, e.g. a
                        // swipe past the last page, which wraps to the first; auto-scroll settles
                        // first and so never triggers this.
                        viewPager.setCurrentItem(0);

                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (viewPager.getCurrentItem() == 0 && !dragging) {
                        // Same rule at the other end: a swipe before the first page jumps to the
                        // last one.
                        viewPager.setCurrentItem(viewPager.getAdapter()
                                .getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Syncing currentIndex here makes the next auto advance go to the page after the one
            // the user chose.
            currentIndex = pos;
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == pos) {
                    // The selected position gets ic_point_normal and every other dot gets
                    // ic_point_pressed.
                    dotViews.get(pos)
                            .setBackgroundResource(R.drawable.ic_point_normal);
                } else {
                    dotViews.get(i)
                            .setBackgroundResource(R.drawable.ic_point_pressed);
                }
            }
        }
        /**
         * True once the pager has entered settling since the last drag began; read only when the
         * idle state arrives.
         */
        boolean dragging = false;


    }

    /**
     * 执行轮播图切换任务
     *
     */
    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // Skips ticks until slides exist, since the scheduler starts before any data has
            // loaded.
            if (viewPager == null || imageViews.isEmpty()) return;
            synchronized (viewPager) {
                // Wraps around, e.g. with three slides index 2 becomes 0.
                currentIndex = (currentIndex + 1) % imageViews.size();
                // Hands the move to pageHandler because the pager must be changed on its own
                // looper thread.
                pageHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片

            }
        }

    }


    /**
     * The value is read when a fetch starts, so a later change only affects the next reload.
     */
    public void setScode(String scode) {
        this.scode = scode;
    }

    /**
     * Like scode, it is passed to the server on the next fetch, from loadSlideData or reload.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

}
