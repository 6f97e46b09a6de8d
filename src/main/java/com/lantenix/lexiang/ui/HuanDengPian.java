/*
 * A ViewPager slideshow whose pages come from image records stored in a local database. At
 * construction it reads the records once, inflates one clickable page per record (tagged with that
 * record) and hands these views to an inner adapter. It then asks the server for newer records and
 * saves them to the database, but does not add them to the pages built here. A click on a page
 * acts on its record's type: it prints the title or opens a URL.
 */
package com.lantenix.lexiang.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.db.HomeImgDbCmd;
import com.lantenix.lexiang.model.HomeImg;
import com.lantenix.lexiang.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.netconn.HomeImg_Net;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.util.OpenUrl;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class HuanDengPian extends ViewPager implements View.OnClickListener {

    private Context context;

    private BitmapUtils bitmapUtils;

    private boolean cannext = true;

    /**
     * Read once in initview; its order is the page order.
     */
    private List<HomeImg> imglist;

    private HomeImgDbCmd cmd;

    /**
     * One view per record, at the same index as in imglist; the adapter adds and removes these
     * same instances rather than creating new ones.
     */
    private List<View> imggroup = new ArrayList<View>();

    private int picindex = 0;
    Runnable testThread = null;

    public HuanDengPian(Context context) {
        super(context);
        Log.d("HDP","INIT 1");
        this.context = context;
        initview();
    }

    public HuanDengPian(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("HDP","INIT 2");
        this.context = context;
        initview();
    }

    /**
     * The pages must be built before setAdapter, because the adapter's count is imggroup.size();
     * an empty database gives a pager with zero pages.
     */
    private void initview() {
        LayoutInflater inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        cmd = new HomeImgDbCmd(context);
        imglist = cmd.getList();
        Log.d("HDP","IMGSIZE:" + imglist.size());
        for (HomeImg img : imglist) {
            View view = inflater.inflate(R.layout.dddddd, null);
            view.setTag(img);
            view.setOnClickListener(this);
            ImageView imgview = (ImageView) view.findViewById(R.id.img);
            // A resource id of 0 means no drawable, so the image is left without a background.
            if (img.getimgresource() != 0) {
                imgview.setBackgroundResource(img.getimgresource());
            }
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            imggroup.add(view);
        }

        setAdapter(new ImgAdapter());

        updhomeimg();
    }

    /**
     * Sends the stored account, password and cmd.getlv() to the server. Records are saved only
     * when the reply's code is 0, and failures are ignored.
     */
    private void updhomeimg() {
        UserInfoModel user = MyApplication.getInstance().loadUserInfo();
        HomeImg_Net.GetNewest(user.getAccount(), user.getpassword(), cmd.getlv(), new HttpHelper.HttpStatusListener() {

            @Override
            public void success(String message) {
                System.out.println(message + "ZZZZZZZZZXXXXXXXXXXXXXBBBBBBBBBBBBBB");
                MsgAndCode code = MsgAndCode.StringToModel(message);
                if (code.getcode() == 0) {
                    List<HomeImg> list = HomeImg_Net.StringToList(message);
                    cmd.AddList(list);
                }
            }

            @Override
            public void failed(String failed) {
            }

        });
    }

    /**
     * Serves the prebuilt views in imggroup, so each position always maps to the same View object.
     */
    class ImgAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imggroup.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            try {
                ViewPager pager = (ViewPager) container;
                View myview = imggroup.get(position);
                pager.removeView(myview);
                pager.addView(myview);
            } catch (Exception e) {
            }

            // Returns the view itself, which is what lets isViewFromObject use a plain identity
            // check.
            return imggroup.get(position);
        }


        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imggroup.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }


        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Returning null means no adapter state is saved, and restoreState ignores whatever it is
         * given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

    }

    /**
     * Scrolls with animation to the page index carried in msg.arg1; an exception, such as one from
     * a bad index, is dropped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                setCurrentItem(msg.arg1, true);
            } catch (Exception e) {
            }

        }
    };


    @Override
    public void onClick(View view) {
        // The tag is the HomeImg set in initview. Type 1 only prints the title, type 2 opens its
        // click URL, and any other type does nothing.
        HomeImg img = (HomeImg) view.getTag();
        switch (img.gettype()) {
            case 1:
                String title = img.gettitle();
                System.out.println(title + "BBBBBBBBBBBBBBBBBBBBB");
                break;
            case 2:
                OpenUrl open = new OpenUrl(context);
                open.open(img.getclickurl());
                break;
            default:
                break;
        }
    }

    /**
     * Clears cannext and jumps back to the first page without animation.
     */
    public void onDestroy() {
        cannext = false;
        setCurrentItem(0);
    }

}
