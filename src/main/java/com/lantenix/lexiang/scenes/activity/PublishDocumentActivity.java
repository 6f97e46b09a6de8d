/*
 * Lets the user compose a post from text and up to nine pictures, choose a province and optionally
 * a place, and send it. onCreate wires the views, takes one location fix into lResponse and
 * currPoiInfo, and sets up the picture sheet and grid. While the user types, each #topic# is
 * coloured blue, and a delete keypress next to a topic selects the whole topic first. Pictures
 * come from the camera or the album into the shared Bimp.tempSelectBitmap list that the grid
 * shows. Pressing publish checks the input, uploads any pictures with UploadPictureTask, and then
 * SubmitDocument posts the form. The isSubmit flag is shared across these steps so that only one
 * send runs at a time.
 */
package com.lantenix.lexiang.scenes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.adapter.ImgGridAdapter;
import com.lantenix.lexiang.commonlib.dialog.LoadingDialog;
import com.lantenix.lexiang.commonlib.dialog.LocationViewDialog;
import com.lantenix.lexiang.commonlib.dialog.ProvinceViewDialog;
import com.lantenix.lexiang.commonlib.listener.ChangeLocationListener;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.model.LocationResponse;
import com.lantenix.lexiang.commonlib.model.ProvinceItem;
import com.lantenix.lexiang.commonlib.netconn.Document;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.ui.AlbumActivity;
import com.lantenix.lexiang.commonlib.ui.GalleryActivity;
import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.commonlib.util.EmojiCharacterUtil;
import com.lantenix.lexiang.commonlib.util.PublicWay;
import com.lantenix.lexiang.commonlib.util.UploadPictureTask;
import com.lantenix.lexiang.scenes.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the text watcher, key listener and click listener for its views, and it
 * is also the ChangeLocationListener that LocationViewDialog reports the chosen place to.
 */
public class PublishDocumentActivity extends Activity implements TextWatcher, OnClickListener, OnKeyListener, ChangeLocationListener {
    private View content_bar_back;
    private TextView content_bar_title, content_bar_right;
    private ImageView locationimg1,area_img2;
    private View shareLocation, shareArea;
    private EditText input_documentinfo;
    private GridView noScrollgridview;
    private ListView topic_autolist;
    private ImgGridAdapter adapter;

    private String userid, scode;
    private View parentView;
    private PopupWindow pop;
    private LinearLayout ll_popup;
    private Context context;
    /**
     * These are request codes for startActivityForResult, told apart in onActivityResult.
     * TAKE_Album is also used when a picture is opened in GalleryActivity, so the grid refreshes
     * when that screen returns.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int TAKE_Album = 2;

    private TextView locationText, checkbox_area;

    /**
     * This holds the absolute path of the file the camera was told to write. photo() sets it, and
     * onActivityResult reads the picture back from this path instead of from the result intent.
     */
    private String tmpFile = "";

    /**
     * The location client is created in onCreate, started in onResume, stopped in onPause and
     * onDestroy, and handed to LocationViewDialog so the dialog can query places.
     */
    public LocationClient mLocationClient = null;
    private PoiInfo currPoiInfo;
    /**
     * These location fields are sent with the post. The first fix fills them in with blank title,
     * region and address, and refreshActivity overwrites them when the user picks a place.
     */
    private LocationResponse lResponse = new LocationResponse();

    /**
     * This holds the URLs of the uploaded pictures in upload order. It is reset to an empty list
     * on each publish attempt, so a post without pictures sends no picjson entries.
     */
    private List<String> postimgs;
    private Boolean isSubmit = false;
    /**
     * The province stays null until one is picked in ProvinceViewDialog. Publishing is refused
     * while it is null, because SubmitDocument reads its name and id.
     */
    private ProvinceItem currProvince;
    /**
     * The lazy match stops at the nearest closing #, and [^#] forbids an empty topic. For example,
     * "#a##b#" gives "#a#" and then "#b#", while "##" gives no match.
     */
    private static final String topicRegex = "#([^#]+?)#";
    public static Bitmap bimap;
    private LoadingDialog dialog;

    /**
     * This handler is created on the UI thread, so its messages run there. what 0 opens the
     * picture sheet; what 100 clears isSubmit and returns msg.obj to the caller through
     * intentback.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    openphotoPot();
                    break;
                case 100:
                    String res = msg.obj.toString();
                    isSubmit = false;
                    intentback(res);
                    break;
            }
        }
    };

    /**
     * The text is escaped for emoji once, and that escaped form is used for content, htmlcontent
     * and topic extraction alike. For example, the text "hi" with uploaded URLs u1 and u2 gives
     * htmlcontent "hi![](u1)![](u2)" and picjson "u1,u2".
     */
    private void SubmitDocument() {
        String inputinfo = EmojiCharacterUtil.escape(input_documentinfo.getText().toString().trim());

        String pimgs = "", htmlcontent = inputinfo;
        for (int i = 0; i < postimgs.size(); i++) {
            htmlcontent += "![](" + postimgs.get(i) + ")";
            if (i == 0) {
                pimgs = postimgs.get(i);
            } else {
                pimgs += "," + postimgs.get(i);
            }
        }
        // Rebuilds the topic list from the text being sent.
        mTopicList.clear();
        mTopicList.addAll(findTopic(inputinfo));
        // Tags are the topics joined with commas, # marks included and duplicates kept. For
        // example, "#a# x #b# #a#" gives "#a#,#b#,#a#".
        String tags = "";
        for (int i = 0; i < mTopicList.size(); i++) {
            if (i == 0) {
                tags = mTopicList.get(i);
            } else {
                tags += "," + mTopicList.get(i);
            }
        }

        // sendtype is fixed at "2", and title and postuid are sent empty. The province and
        // location values come from the dialogs or from the first location fix.
        Map<String, String> params = new HashMap<String, String>();

        params.put("uid", userid);
        params.put("scode", scode);
        params.put("sendtype", "2");
        params.put("content", inputinfo);
        params.put("tags", tags);
        params.put("title", "");
        params.put("province", currProvince.getProvName());
        params.put("provid", currProvince.getProvinceId());
        params.put("lng", lResponse.getLng().toString());
        params.put("lat", lResponse.getLat().toString());
        params.put("cityname", lResponse.getCityName());
        params.put("region", lResponse.getRegion());
        params.put("addresstitle", lResponse.getTitle());
        params.put("address", lResponse.getAddress());
        params.put("postuid", "");
        params.put("htmlcontent", htmlcontent);
        params.put("picjson", pimgs);
        // Both callbacks dismiss the loading dialog. Each failure path clears isSubmit so that
        // publish can be pressed again.
        Document.ArticleSend(params, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
                dialog.dismiss();
                isSubmit = false;
                Toast.makeText(PublishDocumentActivity.this, msg, Toast.LENGTH_SHORT).show();
                Log.d("document", msg);
            }

            @Override
            public void success(String res) {
                dialog.dismiss();
                try {
                    // The "data" field, when present, replaces res only for the final log line.
                    // The result code decides between success and failure.
                    JSONObject br = new JSONObject(res);
                    if (br.has("data")) {
                        res = br.getString("data");
                    }
                    // On success the shared picture selection is recycled and cleared so the next
                    // compose starts empty. The result message is then queued for the handler and
                    // also passed straight to intentback.
                    if (br.getInt("code") == 1001) {
                        Bimp.tmpBitmapRecycle();
                        Bimp.tempSelectBitmap.clear();
                        Message m = new Message();
                        m.what = 100;
                        m.obj = "发布成功";
                        mHandler.sendMessage(m);
                        intentback("发布成功");
                    } else {
                        isSubmit = false;
                        Log.e("publish err", br.getString("msg"));
                        Toast.makeText(PublishDocumentActivity.this, br.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    isSubmit = false;
                    Toast.makeText(PublishDocumentActivity.this, "发布失败，请重试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                Log.d("document", res);
            }
        });
    }

    /**
     * Returns every topic match in order, # delimiters included. An empty string gives an empty
     * list. The method is static and reads no activity state.
     */
    public static ArrayList<String> findTopic(String tText) {
        Pattern p = Pattern.compile(topicRegex);
        Matcher m = p.matcher(tText);
        ArrayList<String> someList = new ArrayList<String>();
        while (m.find()) {
            someList.add(m.group());
        }
        return someList;
    }

    /**
     * A scan span of 0 asks for a single fix, returned with address and POI data. This must run
     * after the client is created and its listener registered in onCreate, and that listener
     * unregisters itself after the first result.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Battery_Saving);//设置定位模式为低功耗
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(0);//仅定位一次
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(false);//设置stop时是否杀死定位进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果

        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * The activity always finishes with RESULT_OK and puts the text in the "msg" extra. The back
     * button passes an empty string.
     */
    private void intentback(String msg) {
        Intent i = new Intent();
        i.putExtra("msg", msg);
        this.setResult(RESULT_OK, i);
        this.finish();
    }

    /**
     * Hides the keyboard for parentView's window, then slides the picture sheet in and shows it
     * along the bottom edge of parentView.
     */
    private void openphotoPot() {
        //隐藏软键盘
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(parentView.getWindowToken(), 0);
        Log.i("ddddddd", "----------");
        //显示窗口
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    /**
     * This configures the PopupWindow created in onCreate, so onCreate must create pop before
     * calling this. The translucent background and outside-touch setting let a tap outside close
     * the sheet, and a tap on the sheet's own parent layout closes it too. The camera button goes
     * to photo(), the album button opens AlbumActivity under TAKE_Album, and the cancel button
     * only closes the sheet.
     */
    public void InitPhotoView() {
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pop.setBackgroundDrawable(dw);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishDocumentActivity.this,
                        AlbumActivity.class);
                startActivityForResult(intent, TAKE_Album);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // The grid shows the shared selection through ImgGridAdapter. update() is called again
        // whenever the selection may have changed.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImgGridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Tapping the index equal to the number of selected pictures, one past the last
                // picture, opens the picker sheet as openphotoPot does. A lower index opens
                // GalleryActivity at that picture.
                if (position == Bimp.tempSelectBitmap.size()) {
                    //隐藏软键盘
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(parentView.getWindowToken(), 0);

                    Log.i("ddddddd", "----------");
                    //显示窗口
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(PublishDocumentActivity.this, R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
                } else {
                    Intent intent = new Intent(PublishDocumentActivity.this,
                            GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivityForResult(intent, TAKE_Album);
                }
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i("MainActivity", "onKey");
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_DEL
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            int start = input_documentinfo.getSelectionStart();
            int end = input_documentinfo.getSelectionEnd();
            // With a range selected, the default delete already removes that range, so topic
            // handling is skipped.
            if (start != end) {
                return false;
            }
            String text = input_documentinfo.getText().toString();
            int cursor = 0;
            int size = mTopicList.size();
            for (int i = 0; i < size; i++) {
                String topic = mTopicList.get(i);
                // Searching from the end of the previous topic pairs repeated topics with their
                // successive occurrences instead of the first one each time.
                int idx = text.indexOf(topic, cursor);
                if (idx != -1 && start != 0 && start >= idx && start <= idx + topic.length()) {
                    flag=true;
                    input_documentinfo.setSelection(idx, idx + topic.length());
                    break;
                }
                cursor = idx + topic.length();
            }
        }
        return flag;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i("PublishDocument", "onTextChanged");
        charStart = start;
        charCount = count;
        if (TextUtils.isEmpty(s)) {
            return;
        }
        String text = s.toString();
        mTopicList.clear();
        mTopicList.addAll(findTopic(s.toString()));
        Editable editable = input_documentinfo.getText();
        for (int i = 0; i < mColorSpans.size(); i++) {
            editable.removeSpan(mColorSpans.get(i));
        }
        mColorSpans.clear();
        int cursor = 0;
        int size = mTopicList.size();
        for (int i = 0; i < size; i++) {
            String topic = mTopicList.get(i);
            int idx = text.indexOf(topic, cursor);
            if (idx != -1) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
                cursor = idx + topic.length();
                // With EXCLUSIVE_EXCLUSIVE, characters typed right before or after a topic are not
                // coloured along with it.
                editable.setSpan(span, idx, cursor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mColorSpans.add(span);
            } else {
                cursor = idx;
            }
        }
    }

    /**
     * Callback from ProvinceViewDialog. A non-null province is stored, shown in the label and
     * marked with the highlighted icon. A null one only resets the icon and keeps any province
     * picked earlier.
     */
    private ProvinceViewDialog.ChangeProvinceListener cpListener = new ProvinceViewDialog.ChangeProvinceListener() {
        @Override
        public void refreshActivity(ProvinceItem provinceItem) {
            if (provinceItem != null) {
                area_img2.setImageResource(R.drawable.area_icon1);
                currProvince = provinceItem;
                checkbox_area.setText("发布到: " + provinceItem.getProvName());
            } else {
                area_img2.setImageResource(R.drawable.area_icon);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_publish_document, null);
        setContentView(parentView);
        Map userinfo = toolsActivity.validatelogin();

        mLocationClient = new LocationClient(getApplicationContext());//声明LocationClient类

        // Copies the fix into lResponse with blank address fields and into currPoiInfo's city and
        // coordinates, then unregisters itself and stops the client, so only this first fix is
        // stored automatically.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                lResponse.setLat(String.valueOf(bdLocation.getLatitude()));
                lResponse.setLng(String.valueOf(bdLocation.getLongitude()));
                lResponse.setAddress("");
                lResponse.setCityName(bdLocation.getCity());
                lResponse.setRegion("");
                lResponse.setTitle("");
                currPoiInfo.city = bdLocation.getCity();
                currPoiInfo.location = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                mLocationClient.unRegisterLocationListener(this);
                mLocationClient.stop();
            }
        });

        // The user id and session code from the login check are sent as uid and scode with every
        // post.
        userid = userinfo.get("uid").toString();
        scode = userinfo.get("scode").toString();
        context = PublishDocumentActivity.this;
        content_bar_title = (TextView) findViewById(R.id.content_bar_title);
        content_bar_title.setText("匿名曝光");
        dialog = new LoadingDialog(context);
        content_bar_back = findViewById(R.id.content_bar_back);
        content_bar_back.setOnClickListener(this);
        content_bar_right = (TextView) findViewById(R.id.content_bar_right);
        content_bar_right.setText("发布");
        content_bar_right.setTextColor(Color.parseColor("#999999"));
        content_bar_right.setVisibility(View.VISIBLE);
        content_bar_right.setOnClickListener(this);
        input_documentinfo = (EditText) findViewById(R.id.input_documentinfo);
        input_documentinfo.addTextChangedListener(this);
        input_documentinfo.setOnKeyListener(this);
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);

        locationText = (TextView) findViewById(R.id.checkbox_task);
        checkbox_area = (TextView) findViewById(R.id.checkbox_area);
        shareLocation = findViewById(R.id.shareLocation);
        shareArea = findViewById(R.id.shareArea);
        locationimg1 = (ImageView) findViewById(R.id.location_img1);
        area_img2 = (ImageView) findViewById(R.id.area_img2);

        shareLocation.setOnClickListener(this);
        shareArea.setOnClickListener(this);
        // Sets the shared static PublicWay.num to 9, the same number onActivityResult uses as the
        // cap for camera shots.
        PublicWay.num = 9;
        locationimg1.setImageResource(R.drawable.loaction_icon);
        locationimg1.setTag(R.drawable.loaction_icon);

        // currPoiInfo gets empty name and address here, and the location callback later fills only
        // its city and coordinates. It is passed to LocationViewDialog as the current place.
        currPoiInfo = new PoiInfo();
        currPoiInfo.name = "";
        currPoiInfo.address = "";

        pop = new PopupWindow(PublishDocumentActivity.this);
        initLocation();
        InitPhotoView();
        getWindow().setSoftInputMode(2);

    }

    public void photo() {
        // The file name comes from the current time in milliseconds, inside a folder under
        // external storage that is created if it does not exist. EXTRA_OUTPUT makes the camera
        // write the full image to that file.
        String fname = String.valueOf(System.currentTimeMillis()) + ".jpg"; //照片命名
        File sdcardDir = new File(Environment.getExternalStorageDirectory(), "lexiangpc");          //在指定路径下创建文件夹
        if (!sdcardDir.exists()) {
            sdcardDir.mkdir();
        }

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(Environment.getExternalStorageDirectory() + "/lexiangpc/" + fname);
        tmpFile = file.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    Bitmap bitmap = null;
                    File file = new File(tmpFile);
                    try {
                        // The picture is decoded downsampled by inSampleSize and in RGB_565, which
                        // uses 2 bytes per pixel, so each thumbnail is small. The item keeps the
                        // full file path for upload and a soft reference to the thumbnail.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        opts.inSampleSize = 5;
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        FileInputStream inputStream = new FileInputStream(file);

                        bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
                        inputStream.close();
                    } catch (IOException ex) {
                        Log.e("camera", ex.getStackTrace().toString());
                    }

                    String path = file.getAbsolutePath();
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(path);
                    takePhoto.setBitmap(new SoftReference<Bitmap>(bitmap));
                    Bimp.tempSelectBitmap.add(takePhoto);
                    adapter.update();
                }
                break;
            case TAKE_Album:
                if (resultCode == RESULT_OK) {
                    adapter.update();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.content_bar_back) {
            intentback("");
        } else if (v.getId() == R.id.shareLocation) {
            LocationViewDialog locationView = new LocationViewDialog(context, mLocationClient, this, currPoiInfo);
            locationView.show();
            locationView.fillView(this);
        } else if (v.getId() == R.id.shareArea) {
            ProvinceViewDialog provinceViewDialog = new ProvinceViewDialog(context, cpListener, currProvince);
            provinceViewDialog.show();
            provinceViewDialog.fillView(this);
        } else if (v.getId() == R.id.content_bar_right) {
            String infolen = input_documentinfo.getText().toString().trim();
            ArrayList<ImageItem> imgs = Bimp.tempSelectBitmap;

            // Publishing needs at least one picture or some non-blank text, and also a chosen
            // province.
            if (imgs.size() == 0 && infolen.equals("")) {
                Toast.makeText(context, "请选择图片或填写文字内容", Toast.LENGTH_SHORT).show();
                return;
            }

            if (currProvince == null) {
                Toast.makeText(context, "请选择匿名动态发布到哪里！", Toast.LENGTH_SHORT).show();
                return;
            }

            // The local paths of the selected pictures are what UploadPictureTask is given to
            // upload.
            List<String> imgurl = new ArrayList<String>();
            for (int i = 0; i < imgs.size(); i++) {
                imgurl.add(imgs.get(i).getImagePath());
            }

            if (dialog != null && !dialog.isShowing()) {
                dialog.fillView(this);
                dialog.show();
            }

            // isSubmit blocks a second send while one is in flight. It is set before the upload
            // starts and cleared by handler message 100, or when the upload or the post fails.
            if (!isSubmit) {
                postimgs = new ArrayList<String>();
                // The limit applies to the trimmed text before emoji escaping, counted in UTF-16
                // units. A 501-unit text is rejected, the dialog is dismissed, and isSubmit stays
                // false.
                if (input_documentinfo.getText().toString().trim().length() > 500) {
                    dialog.dismiss();
                    Toast.makeText(context, "字数超限，不能超过500字", Toast.LENGTH_SHORT).show();
                } else {
                    isSubmit = true;
                    // With pictures, SubmitDocument runs only from the upload task's success
                    // callback, after postimgs has been replaced with the returned URL list.
                    // Without pictures, it runs at once with the empty list.
                    if (imgs.size() > 0) {
                        new UploadPictureTask(PublishDocumentActivity.this, new UploadPictureTask.OnTaskListener() {
                            @Override
                            public void onFailed() {
                                dialog.dismiss();
                                isSubmit = false;
                                Toast.makeText(PublishDocumentActivity.this, "上传图片失败，请重试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Object o) {
                                postimgs = (List) o;
                                Log.e("upload pic", String.valueOf(postimgs.size()));
                                SubmitDocument();
                            }
                        }).execute(imgurl);
                    } else {
                        SubmitDocument();
                    }
                }
            }
        }
    }

    /**
     * mColorSpans holds the spans currently applied so they can be removed before recolouring.
     * mTopicList is shared by onTextChanged, onKey and SubmitDocument. charStart and charCount
     * hold the last onTextChanged range.
     */
    private ArrayList<ForegroundColorSpan> mColorSpans = new ArrayList<>();
    private ArrayList<String> mTopicList = new ArrayList<>();
    int charStart = 0, charCount = 0;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.i("PublishDocument", "beforeTextChanged");
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.i("PublishDocument", "afterTextChanged");
        String t = s.subSequence(charStart, charStart + charCount).toString();
        if (t.equals("#")) {
            Log.i("#", "first #");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void refreshActivity(PoiInfo poiInfo) {
        if (poiInfo != null) {
            if (poiInfo.name.equals("不显示位置")) {
                locationimg1.setImageResource(R.drawable.loaction_icon);
            } else {
                locationimg1.setImageResource(R.drawable.location_icon1);
                this.lResponse.setTitle(poiInfo.name);
                this.lResponse.setRegion(poiInfo.address);
                this.lResponse.setAddress(poiInfo.address);
            }
            this.lResponse.setCityName(poiInfo.city);
            this.lResponse.setLat(String.valueOf(poiInfo.location.latitude));
            this.lResponse.setLng(String.valueOf(poiInfo.location.longitude));
            locationText.setText(poiInfo.name);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Besides stopping location, the shared static picture selection is recycled and cleared
        // so pictures chosen here do not carry over to the next screen that uses Bimp.
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        Bimp.tmpBitmapRecycle();
        Bimp.tempSelectBitmap.clear();

        dialog = null;
        adapter = null;
        pop = null;
        postimgs = null;
        mLocationClient = null;
        super.onDestroy();
    }
}
