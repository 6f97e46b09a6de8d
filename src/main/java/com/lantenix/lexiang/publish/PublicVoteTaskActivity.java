/*
 * Lets a logged-in user fill in and publish a vote-style task with an area limit, reward price,
 * quantity, end date and up to six material images. onCreate checks the login state, then wires
 * the form, builds the image-picker popup and the area popup, and requests the city list and the
 * user's balance. On submit, validateInput gates the flow, UploadPictureTask uploads the paths
 * held in the shared Bimp.tempSelectBitmap list, and its success callback calls publishTask, which
 * posts the form. A code-0 reply stores the returned tid, clears the shared image selection and
 * hands off to onPublishDone. That step either returns RESULT_OK to the caller or, for the
 * download and signup types, opens PublishVoteTaskStepActivity. Fields such as selectedArea,
 * voteType, the three flags, balance and coupons are written by the click handlers and listeners
 * and read later by validation and publishing.
 */
package com.lantenix.lexiang.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.FlowLayout;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.dialog.TipsDialog;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.adapter.ImgGridAdapter;
import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.model.VoteTaskLimitModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.ui.AlbumActivity;
import com.lantenix.lexiang.commonlib.ui.GalleryActivity;
import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.commonlib.util.PublicWay;
import com.lantenix.lexiang.commonlib.util.UploadPictureTask;
import com.lantenix.lexiang.commonlib.widget.nicespinner.NiceSpinner;
import com.lantenix.lexiang.datepicker.AlertView;
import com.lantenix.lexiang.datepicker.DateSelectListener;
import com.lantenix.lexiang.util.BitmapSaver;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick switch keyed on view id handles every widget registered with "this": back,
 * submit, vote type, both radio pairs, the five task-type boxes and the notice view. Popups, tags,
 * the date field and the image grid use their own anonymous listeners.
 */
public class PublicVoteTaskActivity extends Activity implements OnClickListener {

    /**
     * Decoded from icon_addpic_unfocused at the start of every onCreate, before the login check.
     * Because it is static, it stays attached to the class after the activity instance is gone.
     */
    public static Bitmap addPicBitmap;
    /**
     * Both this and userId come from the login map in onCreate. They are sent as "scode" and "uid"
     * with the city-list, balance and publish requests.
     */
    private String sessionCode;
    /**
     * Stays null until the city-list reply arrives with a non-empty "items" array. Each element
     * contributes its "area" string in order.
     */
    private String[] areaNames;
    private View rootView;
    private LinearLayout tagPopupLayout;
    private LinearLayout itemPopupLayout;
    private Context context;
    private View backButton;
    private TextView areaTitleView;
    private EditText titleInput;
    private EditText infoInput;

    private EditText countInput;
    private EditText priceInput;
    private EditText officialAccountInput;
    private EditText shareLinkInput;
    private EditText totalPriceInput;

    private TextView voteTypeView;
    /**
     * The array index matches voteType. 0 is the normal type and 1 is the urgent type, which
     * validateInput only accepts with a unit price of at least 30.
     */
    private String[] voteTypeOptions = new String[]{"普通", "加急(30曝光币起投)"};
    private int voteType = 0;

    private NiceSpinner limitSpinner;

    /**
     * Filled from the "tid" field of a successful publish reply and passed as the "tid" extra to
     * the follow-up step screen.
     */
    public String taskId;
    private List<VoteTaskLimitModel> limitModels;
    /**
     * Made non-focusable in onCreate, so it only gets text from the date picker. publishTask
     * treats an empty value as one month from today.
     */
    private EditText endTimeInput;

    /**
     * Sent as "votetag". The five type boxes overwrite it, and the default matches the first box
     * (checkboxtp).
     */
    private String taskType = "投票任务";

    private PopupWindow imagePopup = null;
    private PopupWindow areaPopup = null;

    /**
     * Replaced in onCreate by the "tagname" intent extra. It is used for the screen title and sent
     * as "task_tags".
     */
    private String tagName = "微任务";
    private String userId;

    /**
     * Starts as "全国" and changes when an area tag is tapped. The value "其他" means the area is
     * whatever the user typed into areaTitleView.
     */
    private String selectedArea = "全国";

    /**
     * Sent unchanged as "task_type" with every publish request.
     */
    private String taskTypeCode = "2";
    private LoadingDialog2 loadingDialog;
    private TextView titleView;
    private TextView myMoneyView;
    private TextView myCouponsView;
    /**
     * balance and coupons are set only by moneyListener and stay 0 until that reply arrives.
     * validateInput needs their sum to cover count × price. For example, balance 100 and coupons
     * 50 reject price 20 × count 8 = 160.
     */
    private float balance = 0.0f;
    private float coupons = 0.0f;
    private GridView imageGrid;
    private ImgGridAdapter imageAdapter;
    /**
     * Reset to an empty list on every submit and then replaced by the upload result. publishTask
     * joins it with commas into "task_example".
     */
    private List<String> uploadedImageUrls;

    private RadioButton limitYesRadio;
    private RadioButton limitNoRadio;
    private RadioButton ipYesRadio;
    private RadioButton ipNoRadio;
    /**
     * voteLimitFlag and needIpFlag go out as "1"/"0". nextStepFlag is true only after the download
     * or signup box is picked, and onPublishDone checks it to decide whether to finish or open the
     * step screen.
     */
    private Boolean voteLimitFlag = false;
    private Boolean nextStepFlag = false;
    private Boolean needIpFlag = false;
    private ImageView imageTypeCheck;
    private ImageView readTypeCheck;
    private ImageView commentTypeCheck;
    private ImageView downloadTypeCheck;
    private ImageView signupTypeCheck;
    private View imageTypeBox;
    private View readTypeBox;
    private View commentTypeBox;
    private View downloadTypeBox;
    private View signupTypeBox;
    private Button submitButton;
    private TextView popupTagTitle;
    private int currentYear;
    private View taskNoticeView;

    /**
     * Each key equals its value, the area name. It exists so a tag click can visit every tag view
     * by name. Duplicate names from the server collapse into one entry, although a tag view is
     * still added for each.
     */
    private final Map areaTagMap = new HashMap();
    private FlowLayout tagsLayout;

    /**
     * Built during field initialisation on the thread that constructs the activity, so messages
     * run on that thread's looper after the current handler returns. The cancel button of the area
     * popup uses it to open the keyboard on areaTitleView once "其他" is chosen.
     */
    Handler inputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(areaTitleView, InputMethodManager.SHOW_FORCED);
        }
    };

    /**
     * Called only from a code-0 publish reply, after taskId is set. With nextStepFlag false it
     * returns RESULT_OK and the "msg" extra to the caller. Otherwise it keeps this screen open and
     * starts the step screen under request code 222.
     */
    private void onPublishDone(String msg) {
        if (!nextStepFlag) {
            Intent data = new Intent();
            data.putExtra("msg", msg);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            Intent intent = new Intent(context, PublishVoteTaskStepActivity.class);
            intent.putExtra("tid", taskId);
            // onActivityResult case 222 finishes this screen with RESULT_OK only if the step
            // screen itself returns RESULT_OK. Any other result leaves the user on this form.
            startActivityForResult(intent, 222);
        }
    }

    /**
     * The tapped item index becomes voteType, and the label written to voteTypeView is the same
     * text as voteTypeOptions at that index. Cancel only dismisses, so the previous choice stays.
     */
    private void showVoteTypeDialog() {
        new AlertDialog.Builder(PublicVoteTaskActivity.this, R.style.Msgdialog)
                .setTitle("投票性质")
                .setItems(voteTypeOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                voteType = 0;
                                voteTypeView.setText("普通");
                                break;
                            case 1:
                                voteType = 1;
                                voteTypeView.setText("加急(30曝光币起投)");
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown once during onCreate and again whenever the checkbox_task view is tapped. Each call
     * builds a new TipsDialog.
     */
    private void showNoticeDialog() {
        TipsDialog tips = new TipsDialog(context);
        tips.setBodyText("事件发起须知\n用户须对任何通过曝光提交的资料真实性负责，不得虚构事实或者隐瞒真相，蓄意实施违法犯罪行为，严重关涉法律责任的，曝光将主动移交相关资料至公安机关立案。\n禁止发起的事件：\n1、禁止发起违反中华人民共和国法律法规和社会良俗的事件。\n2、禁止发起涉及政治敏感、宗教和民族问题的事件。\n3、其它曝光认为应当禁止发起的事件，如无意义内容、有恶意的广告嫌疑等。\n若用户发起上述类型的事件，管理员有权进行删除；多次违反的用户，管理员有权对其封号。\n");
        tips.setButtonText("知道了");
        tips.show();
        tips.setFullWidth(PublicVoteTaskActivity.this);
    }

    /**
     * Builds the area popup without showing it. areaTitleView's click listener shows it later. The
     * tag views are filled in asynchronously once getCityAllList answers through cityListListener,
     * so the popup can open with no tags if that reply has not arrived or failed.
     */
    private void showAreaPopup() {
        areaPopup = new PopupWindow(PublicVoteTaskActivity.this);
        View view = this.getLayoutInflater().inflate(R.layout.tags_popupwindows, null);

        tagPopupLayout = (LinearLayout) view.findViewById(R.id.tag_popup);
        tagsLayout = (FlowLayout) view.findViewById(R.id.tags_layout);
        popupTagTitle = (TextView) view.findViewById(R.id.pop_tagtitle);
        popupTagTitle.setText("选择地区限制");
        areaPopup.setWidth(LayoutParams.MATCH_PARENT);
        areaPopup.setHeight(LayoutParams.WRAP_CONTENT);
        // An ARGB color with alpha 0xB0 over black, giving a dimmed backdrop behind the sliding
        // panel.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        areaPopup.setBackgroundDrawable(dw);
        // Focusable lets the popup take key input, including back. Together with the background
        // drawable, outside-touchable lets taps outside the window close it.
        areaPopup.setFocusable(true);
        areaPopup.setOutsideTouchable(true);
        areaPopup.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.tag_parent);
        Button bt3 = (Button) view.findViewById(R.id.tag_popupwindows_cancel);

        // Tapping the dimmed tag_parent area closes the popup without copying the current
        // selection into areaTitleView.
        parent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                areaPopup.dismiss();
                tagPopupLayout.clearAnimation();
            }
        });

        // The empty handler makes the panel consume its own taps, so touching between tags does
        // not reach the parent's dismiss handler.
        tagPopupLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            }
        });
        // Although its id says cancel, this button commits the choice. A named area is copied into
        // areaTitleView, while "其他" clears the field and queues a message to inputHandler so the
        // keyboard opens for typing a custom area.
        bt3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                areaPopup.dismiss();
                tagPopupLayout.clearAnimation();
                if (selectedArea.equals("其他")) {
                    areaTitleView.setText("");
                    inputHandler.sendEmptyMessage(0);
                } else {
                    areaTitleView.setText(selectedArea);
                }

            }
        });

        Map params = new HashMap();
        params.put("uid", userId);
        params.put("scode", sessionCode);
        Task.getCityAllList(params, cityListListener);
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns false. The
     * order is title, link, description, price, quantity, balance and at least one image. Empty
     * and "0" strings are rejected by text comparison before any Integer.valueOf, so those parses
     * only see other text. For example, "00" passes the first test and then fails the <= 0 check.
     */
    private boolean validateInput() {
        boolean passcheck = false;
        String title = titleInput.getText().toString().trim();

        String sharelink = shareLinkInput.getText().toString().trim();
        if (title.equals("")) {
            Toast.makeText(context, "请填写标题", Toast.LENGTH_SHORT).show();
        } else if (sharelink.equals("")) {
            Toast.makeText(context, "请填写任务链接地址", Toast.LENGTH_SHORT).show();
        } else if (infoInput.getText().toString().equals("")) {
            Toast.makeText(context, "请填写描述信息", Toast.LENGTH_SHORT).show();
        } else {
            String limit = countInput.getText().toString();
            String price = priceInput.getText().toString();
            if (price.equals("0") || price.equals("")) {
                Toast.makeText(context, "请填写任务奖励单价", Toast.LENGTH_SHORT).show();
            } else {
                if (Integer.valueOf(price) <= 0) {
                    Toast.makeText(context, "任务单价必须是大于0的整数", Toast.LENGTH_SHORT).show();
                } else if (Integer.valueOf(price) < 20) {
                    Toast.makeText(context, "任务单价必须是大于等于20", Toast.LENGTH_SHORT).show();
                } else if (voteType == 1 && Integer.valueOf(price) < 30) {
                    Toast.makeText(context, "加急投票，金币必须大于30曝光币", Toast.LENGTH_SHORT).show();
                } else if (limit.equals("0") || limit.equals("")) {
                    Toast.makeText(context, "请填写所需数量", Toast.LENGTH_SHORT).show();
                } else if (Integer.valueOf(limit) <= 0) {
                    Toast.makeText(context, "所需数量必须是大于0的整数", Toast.LENGTH_SHORT).show();
                } else {
                    // The cost that must be covered is quantity × unit price, compared against
                    // balance plus coupons as a float. For example, price 30 and count 5 give 150,
                    // so balance 120 plus coupons 30 just passes.
                    Integer total = Integer.valueOf(limit) * Integer.valueOf(price);
                    if (balance + coupons < total) {
                        Toast.makeText(context, "您的曝光币数不够，不能发布任务", Toast.LENGTH_SHORT).show();
                    } else if (Bimp.tempSelectBitmap.size() == 0) {
                        Toast.makeText(context, "请上传任务素材图", Toast.LENGTH_SHORT).show();
                    } else {
                        passcheck = true;
                    }
                }


            }
        }
        return passcheck;
    }


    /**
     * Runs only from the upload success callback, after uploadedImageUrls holds the server URLs.
     * It reads the form again at this point instead of using the values validateInput saw.
     */
    private void publishTask() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String title = titleInput.getText().toString();
        String officalAccount = officialAccountInput.getText().toString();
        String startTime = simpleDateFormat.format(calendar.getTime()); // 默认当天

        // Calendar clamps the day when the next month is shorter. A start of Jan 31 gives an end
        // of Feb 28, or Feb 29 in a leap year.
        calendar.add(Calendar.MONTH, 1); // 一个月后
        String defaultEndTime = simpleDateFormat.format(calendar.getTime());
        // A picked date is sent exactly as the picker wrote it. Only an empty field falls back to
        // the one-month default.
        String endTime = !endTimeInput.getText().toString().equals("") ? endTimeInput.getText().toString() : defaultEndTime;

        String shareLink = shareLinkInput.getText().toString();
        String info = infoInput.getText().toString();
        String tag = tagName;

        Integer sharecount = 0;
        Integer price = 0;
        price = Integer.valueOf(priceInput.getText().toString());
        Integer limitCount = Integer.valueOf(countInput.getText().toString());
        Integer allPrice = Integer.valueOf(price) * Integer.valueOf(limitCount);

        // The first URL starts the string and each later one is prefixed by a comma, so ["a", "b"]
        // becomes "a,b" and an empty list leaves "".
        String tpUrls = "";
        for (int i = 0; i < uploadedImageUrls.size(); i++) {
            if (i == 0) {
                tpUrls = uploadedImageUrls.get(i);
                continue;
            }
            tpUrls = tpUrls + "," + uploadedImageUrls.get(i);
        }

        Map map = new HashMap();
        map.put("uid", userId);
        map.put("scode", sessionCode);
        map.put("task_name", title);
        map.put("task_type", taskTypeCode); // 任务类型
        map.put("task_sharechannel", "1");
        map.put("task_info", info);
        map.put("task_starttime", startTime);
        map.put("task_endtime", endTime);
        map.put("task_price", String.valueOf(price));
        map.put("task_sharecount", String.valueOf(limitCount));
        // The share link is sent under both keys, and the selected area goes out as task_desc (after
        // "其他", the area typed into the field).
        map.put("task_media", shareLink);
        map.put("task_share_link", shareLink);
        map.put("task_picture", "");
        map.put("task_example", tpUrls);
        map.put("task_tags", tag);
        map.put("task_desc", selectedArea.equals("其他") ? areaTitleView.getText().toString().trim() : selectedArea);
        map.put("votetype", String.valueOf(voteType));
        map.put("followgzh", officalAccount);
        map.put("votetag", taskType);
        map.put("votelimit", voteLimitFlag ? "1" : "0");
        map.put("needip", needIpFlag ? "1" : "0");
        // Both outcomes dismiss the loading dialog first. On failure the Bimp selection stays as
        // it is, so the user can submit again without picking images again.
        Task.publishtask(map, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String errMsg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(PublicVoteTaskActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                Log.d("publish", errMsg);
            }

            @Override
            public void success(String str) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(str);
                    // When "items" is present, its text replaces str and is parsed as the task
                    // object. "code" is always read from the outer object. Without "items", the
                    // whole reply is parsed for "tid".
                    if (object.has("items")) {
                        str = object.getString("items");
                    }
                    int code = object.getInt("code");
                    if (code == 0) {
                        JSONObject taskObject = new JSONObject(str);
                        taskId = taskObject.getString("tid");
                        // The shared selection is recycled and cleared only after the server
                        // accepts the task. A non-zero code keeps the images and only shows the
                        // server's "msg".
                        Bimp.tmpBitmapRecycle();
                        Bimp.tempSelectBitmap.clear();
                        onPublishDone("发布成功");
                    } else {
                        Log.e("publish err", object.getString("msg"));
                        Toast.makeText(PublicVoteTaskActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("publish", str);

            }
        });


    }

    /**
     * Expects {"code":0,"items":[{"area":...},...]}. A non-zero code shows the server's "msg",
     * while an empty array leaves areaNames and the tag layout untouched. Each successful reply
     * appends tags through showAreaTags without removing the earlier ones.
     */
    HttpHelper.HttpStatusListener cityListListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String errMsg) {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String str) {
            System.out.println(str);
            try {
                JSONObject loginObj = new JSONObject(str);
                int code = loginObj.getInt("code");
                if (code == 0 && loginObj.has("items")) {
                    String items = loginObj.getString("items");
                    Log.e("area", items);
                    JSONArray array = new JSONArray(items);
                    if (array.length() > 0) {
                        areaNames = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            areaNames[i] = object.getString("area");
                        }
                        Log.e("area", areaNames.length + "");
                        showAreaTags();
                    }
                } else {
                    Toast.makeText(context, loginObj.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Reads "balance" and "coupons" from the "items" object and shows both. A missing field, an
     * empty string or the text "null" counts as 0, and a non-zero code resets both to 0. For
     * example, {"code":0,"items":{"balance":"12.5"}} gives balance 12.5 and coupons 0.
     */
    HttpHelper.HttpStatusListener moneyListener = new HttpHelper.HttpStatusListener() {
        @Override
        public void failed(String errMsg) {
            Log.e("task", errMsg);
        }

        @Override
        public void success(String str) {
            System.out.println(str);
            try {
                JSONObject loginObj = new JSONObject(str);
                // org.json's getString returns the text of a nested object as well, so "items" may
                // be a JSON object or a string holding one, and both are parsed again below.
                if (loginObj.has("items")) {
                    str = loginObj.getString("items");
                }
                int code = loginObj.getInt("code");
                if (code == 0) {
                    JSONObject object = new JSONObject(str);
                    String money = "";
                    if (object.has("balance")) {
                        money = object.getString("balance");
                        if (money.equals("null") || money.equals("")) {
                            money = "0";
                        }

                    } else {
                        money = "0";
                    }

                    if (object.has("coupons")) {
                        // Float.valueOf also accepts integer text, so "150" becomes 150.0. An
                        // empty string or the literal text "null" counts as 0.
                        String couponsStr = object.getString("coupons");
                        coupons = (couponsStr.equals("null") || couponsStr.equals("")) ? 0 : Float.valueOf(couponsStr);
                    } else {
                        coupons = 0;
                    }
                    balance = Float.valueOf(money);

                } else {
                    balance = 0;
                    coupons = 0;

                }
                myMoneyView.setText("我的曝光币：" + balance);
                myCouponsView.setText("我的抵扣券：" + coupons);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Adds one tag view per name in server order and records each name in areaTagMap for later
     * deselection.
     */
    public void showAreaTags() {
        for (String str : areaNames) {
            addAreaTag(str);
            areaTagMap.put(str, str);
        }
    }


    /**
     * The view's tag holds the area name, so findViewWithTag can find it again. The view id
     * doubles as a selection mark, 0 when selected and -1 otherwise. The tag matching the current
     * selectedArea starts highlighted.
     */
    public void addAreaTag(String tag) {
        TextView tv = (TextView) LayoutInflater.from(PublicVoteTaskActivity.this).inflate(R.layout.tv, tagsLayout, false);
        tv.setTag(tag);
        tv.setText(tag);
        if (selectedArea.equals(tag)) {
            tv.setId(0);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.bg);
        } else {
            tv.setId(-1);
            tv.setTextColor(0xffC0C0C0);
            tv.setBackgroundResource(R.drawable.round_transparent);
        }
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets every known tag to the unselected look before highlighting the tapped
                // one, so only one tag looks selected at a time. findViewWithTag matches with
                // equals on the name string.
                Iterator itr = areaTagMap.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry entry = (Map.Entry) itr.next();
                    TextView chooseTextView = (TextView) tagsLayout.findViewWithTag(entry.getValue());
                    chooseTextView.setId(-1);
                    chooseTextView.setTextColor(0xffC0C0C0);
                    chooseTextView.setBackgroundResource(com.lantenix.lexiang.R.drawable.round_transparent);
                }
                TextView textView = (TextView) view;
                String str = (String) textView.getText();
                textView.setId(0);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.bg);
                // Only the field changes here. areaTitleView is updated when the popup's confirm
                // button is pressed.
                selectedArea = str;

            }
        });
        tagsLayout.addView(tv);
    }


    /**
     * Passes no output URI, so the camera returns a small bitmap in the "data" extra.
     * onActivityResult case 1 saves it to a file and adds it to the selection.
     */
    public void openCamera() {
        Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(openCameraIntent, 1);
    }

    /**
     * Builds the camera/album popup and sets up the image grid under one cap of six. The same
     * limit goes to the adapter and to the static PublicWay.num, which the camera result checks.
     */
    public void setupImagePopup() {
        imagePopup = new PopupWindow(PublicVoteTaskActivity.this);

        View view = this.getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        itemPopupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
        imagePopup.setWidth(LayoutParams.MATCH_PARENT);
        imagePopup.setHeight(LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        imagePopup.setBackgroundDrawable(dw);
        imagePopup.setFocusable(true);
        imagePopup.setOutsideTouchable(true);
        imagePopup.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                imagePopup.dismiss();
                itemPopupLayout.clearAnimation();

            }
        });
        bt1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                openCamera();
                imagePopup.dismiss();
                itemPopupLayout.clearAnimation();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PublicVoteTaskActivity.this, AlbumActivity.class);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);

                imagePopup.dismiss();
                itemPopupLayout.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                imagePopup.dismiss();
                itemPopupLayout.clearAnimation();
            }
        });

        imageGrid = (GridView) findViewById(R.id.noScrollgridview);
        imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageAdapter = new ImgGridAdapter(this);
        imageAdapter.setMaxCount(6);
        PublicWay.num = 6;
        imageAdapter.update();
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cell right after the last selected image acts as the add button. For
                // example, with two images, position 2 opens the picker popup and positions 0 and
                // 1 open the preview.
                if (position == Bimp.tempSelectBitmap.size()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                     /* 隐藏键盘 */
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    // 添加图片，显示弹窗选择
                    Log.i("ddddddd", "----------");
                    itemPopupLayout.startAnimation(AnimationUtils.loadAnimation(PublicVoteTaskActivity.this, R.anim.activity_translate_in));
                    imagePopup.showAtLocation(rootView,
                            Gravity.BOTTOM, 0, 0);
                } else {
                    // 点击图片跳转至大图预览
                    Intent intent = new Intent(PublicVoteTaskActivity.this,
                            GalleryActivity.class);
                    // The preview also uses request code 2, so coming back with RESULT_OK
                    // refreshes the grid the same way an album selection does.
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    /**
     * After setContentView, the login map decides the path. A "login" key sends the user to the
     * login screen, and mtype "0" sends them to identity selection. Both close this screen before
     * any view is wired, so the UI setup below runs only for a logged-in user with a role.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = this.getLayoutInflater().inflate(R.layout.activity_public_vote_task, null);
        setContentView(rootView);
        Intent intent = getIntent();
        tagName = intent.getStringExtra("tagname");

        addPicBitmap = BitmapFactory.decodeResource(
                this.getResources(),
                R.drawable.icon_addpic_unfocused);
        Map valiMap = toolsActivity.validatelogin();
        if (valiMap.containsKey("login")) {
            startActivity(new Intent(PublicVoteTaskActivity.this, LoginActivityNew.class));
            finish();
        } else {
            if (valiMap.get("mtype").toString().equals("0")) {
                // 角色为空
                startActivity(new Intent(PublicVoteTaskActivity.this, IdentitySelection.class));
                finish();
            } else {
                userId = valiMap.get("uid").toString();

                sessionCode = valiMap.get("scode").toString();
                context = PublicVoteTaskActivity.this;
                titleView = (TextView) findViewById(R.id.content_bar_title);

                loadingDialog = new LoadingDialog2(context);
                backButton = findViewById(R.id.content_bar_back);
                backButton.setOnClickListener(this);
                areaTitleView = (TextView) findViewById(R.id.input_areatitle);
                // Shows the default area "全国" before the city list has loaded.
                if (selectedArea != null && !selectedArea.equals("")) {
                    areaTitleView.setText(selectedArea);
                }
                areaTitleView.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        /* 隐藏键盘 */
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // tagPopupLayout and areaPopup are created by showAreaPopup later in this
                        // method, which runs before any tap can reach this listener.
                        tagPopupLayout.startAnimation(AnimationUtils.loadAnimation(PublicVoteTaskActivity.this, R.anim.activity_translate_in));
                        areaPopup.showAtLocation(rootView,
                                Gravity.BOTTOM, 0, 0);

                    }
                });

                taskNoticeView = findViewById(R.id.checkbox_task);
                titleInput = (EditText) findViewById(R.id.input_tasktitle);
                infoInput = (EditText) findViewById(R.id.input_taskinfo);
                countInput = (EditText) findViewById(R.id.input_tasklimit);
                priceInput = (EditText) findViewById(R.id.input_taskprice);
                officialAccountInput = (EditText) findViewById(R.id.input_gzhname);
                shareLinkInput = (EditText) findViewById(R.id.input_tasksharelink);
                totalPriceInput = (EditText) findViewById(R.id.input_tasktotalprice);
                voteTypeView = (TextView) findViewById(R.id.input_votetype);
                voteTypeView.setOnClickListener(this);


                limitSpinner = (NiceSpinner) findViewById(R.id.nice_spinner);
                limitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Reads limitModels at the chosen position and writes limit × price into
                        // the total field, which the text watcher also writes.
                        VoteTaskLimitModel limitModel = limitModels.get(position);
                        int preiceValue = Integer.parseInt(limitModel.getPrice());
                        Integer allPriceValue = Integer.parseInt(limitModel.getLimit()) * preiceValue;
                        totalPriceInput.setText(allPriceValue.toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                endTimeInput = (EditText) findViewById(R.id.input_endtime);
                // Without focus the field cannot open the keyboard, so a tap only reaches the
                // click listener that opens the date picker.
                endTimeInput.setFocusable(false);
                myMoneyView = (TextView) findViewById(R.id.mymoney);
                myCouponsView = (TextView) findViewById(R.id.mycoupons);
                submitButton = (Button) findViewById(R.id.submit_btn_submit);
                submitButton.setOnClickListener(this);

                limitYesRadio = (RadioButton) findViewById(R.id.rb1);
                limitNoRadio = (RadioButton) findViewById(R.id.rb2);
                limitYesRadio.setOnClickListener(this);
                limitNoRadio.setOnClickListener(this);

                ipYesRadio = (RadioButton) findViewById(R.id.iprb1);
                ipNoRadio = (RadioButton) findViewById(R.id.iprb2);
                ipYesRadio.setOnClickListener(this);
                ipNoRadio.setOnClickListener(this);

                imageTypeCheck = (ImageView) findViewById(R.id.image_tp);
                readTypeCheck = (ImageView) findViewById(R.id.image_yd);
                commentTypeCheck = (ImageView) findViewById(R.id.image_pl);
                downloadTypeCheck = (ImageView) findViewById(R.id.image_xz);
                signupTypeCheck = (ImageView) findViewById(R.id.image_zx);

                imageTypeBox = findViewById(R.id.checkboxtp);
                readTypeBox = findViewById(R.id.checkboxyd);
                commentTypeBox = findViewById(R.id.checkboxpl);
                downloadTypeBox = findViewById(R.id.checkboxxz);
                signupTypeBox = findViewById(R.id.checkboxzc);
                imageTypeBox.setOnClickListener(this);
                readTypeBox.setOnClickListener(this);
                commentTypeBox.setOnClickListener(this);
                downloadTypeBox.setOnClickListener(this);
                signupTypeBox.setOnClickListener(this);

                taskNoticeView.setOnClickListener(this);

                currentYear = Calendar.getInstance().get(Calendar.YEAR);
                endTimeInput.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        /* 隐藏键盘 */
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        String defaultTime = endTimeInput.getText().toString();
                        // The picker offers years from the current year through six years ahead
                        // and starts from the date already in the field, if any.
                        new AlertView("请选择日期", PublicVoteTaskActivity.this, currentYear, currentYear + 6, defaultTime, new
                                DateSelectListener() {
                                    @Override
                                    public void onDateSelected(String date) {
                                        endTimeInput.setText(date);

                                    }
                                }).show();
                    }
                });

                titleView.setText(tagName + "发布");
                // The same watcher is attached to both fields, so editing either one recomputes
                // the total from the current text of both.
                priceInput.addTextChangedListener(totalPriceWatcher);
                countInput.addTextChangedListener(totalPriceWatcher);

                // setupImagePopup must run after setContentView because it looks up the grid in
                // the activity layout. showAreaPopup also sends the city request, and the balance
                // request follows.
                setupImagePopup();

                showAreaPopup();
                showNoticeDialog();
                Map params = new HashMap();
                params.put("uid", userId);
                params.put("scode", sessionCode);
                Task.getmoney(params, moneyListener);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }


    }

    /**
     * Clears the shared Bimp selection so the next screen using it starts empty, whether or not a
     * task was published.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bimp.tmpBitmapRecycle();
        Bimp.tempSelectBitmap.clear();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        imageAdapter = null;
        imagePopup = null;
        areaPopup = null;
    }

    /**
     * Back without repeat closes the screen. The method returns false for every key, so the
     * default key handling still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeActivity();
        }
        return false;
    }

    /**
     * Request 222 is the follow-up step screen, 1 is the camera and 2 is the album or the preview.
     * Only RESULT_OK results change anything.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 222:
                if (resultCode == Activity.RESULT_OK) {
                    Intent getIntent = new Intent();
                    getIntent.putExtra("msg", "发布成功");
                    setResult(Activity.RESULT_OK, getIntent);
                    finish();
                }
                break;
            case 1: // 拍照
                // A camera photo is added only while fewer than PublicWay.num images are selected
                // and the result is RESULT_OK. Otherwise the shot is dropped.
                if (Bimp.tempSelectBitmap.size() < PublicWay.num && resultCode == Activity.RESULT_OK) {
                    // The current millisecond time is used as the saved file name, so two shots
                    // get different names unless taken in the same millisecond.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    String path = BitmapSaver.saveBitmap(bm, fileName);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(path);
                    // The grid keeps the bitmap only through a SoftReference, while the saved file
                    // path stays the lasting reference that the upload uses.
                    takePhoto.setBitmap(new SoftReference<Bitmap>(bm));
                    Bimp.tempSelectBitmap.add(takePhoto);
                    imageAdapter.update();
                }
                break;
            case 2: // 相册
                if (resultCode == Activity.RESULT_OK) {
                    imageAdapter.update();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.checkbox_task:
                showNoticeDialog();
                break;
            case R.id.content_bar_back:
                closeActivity();
                break;
            case R.id.submit_btn_submit:
                if (validateInput()) {
                    if (loadingDialog != null) {
                        // The dialog is shown only if not already visible, so a second tap during
                        // an upload does not stack dialogs.
                        if (!loadingDialog.isShowing()) { // 显示提交数据 dialog
                            loadingDialog.setFullWidth(this);
                            loadingDialog.show();
                        }
                    }
                    // Upload paths follow the order of the shared selection, and that order
                    // becomes the comma order of "task_example".
                    List<String> paths = new ArrayList<String>();
                    for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                        paths.add(Bimp.tempSelectBitmap.get(i).getImagePath());
                    }
                    uploadedImageUrls = new ArrayList<String>();
                    new UploadPictureTask(this, new UploadPictureTask.OnTaskListener() {
                        @Override
                        public void onSuccess(Object successObj) {
                            // The upload result replaces the empty list set above. The shared Bimp
                            // selection is kept until the server accepts the task, so a refused
                            // publish can be submitted again.
                            uploadedImageUrls = (List<String>) successObj;
                            Log.e("upload pic", String.valueOf(uploadedImageUrls.size()));
                            publishTask();
                        }

                        @Override
                        public void onFailed() {
                            // A failed upload only dismisses the dialog and toasts. publishTask is
                            // never called, and the selection stays for another attempt.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(PublicVoteTaskActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }).execute(paths);
                }
                break;
            case R.id.input_votetype:
                showVoteTypeDialog();
                break;
            // Each radio pair unchecks its partner by hand and sets its flag, so at most one
            // button of each pair stays checked.
            case R.id.rb1:
                limitNoRadio.setChecked(false);
                voteLimitFlag = true;
                break;
            case R.id.rb2:
                voteLimitFlag = false;
                limitYesRadio.setChecked(false);
                break;
            case R.id.iprb1:
                ipNoRadio.setChecked(false);
                needIpFlag = true;
                break;
            case R.id.iprb2:
                needIpFlag = false;
                ipYesRadio.setChecked(false);
                break;
            // Each type box sets the votetag label, decides through nextStepFlag whether
            // publishing finishes here or opens the step screen, marks only its own check image,
            // and relabels the submit button. Download and signup use "下一步". The other three use
            // "提交申请" and finish directly.
            case R.id.checkboxtp:
                taskType = "投票任务";
                nextStepFlag = false;
                imageTypeCheck.setBackgroundResource(R.drawable.checkbox_task);
                readTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                commentTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                downloadTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                signupTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                submitButton.setText("提交申请");
                break;
            case R.id.checkboxyd:
                taskType = "阅读任务";
                nextStepFlag = false;
                imageTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                readTypeCheck.setBackgroundResource(R.drawable.checkbox_task);
                commentTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                downloadTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                signupTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                submitButton.setText("提交申请");
                break;
            case R.id.checkboxpl:
                taskType = "评论任务";
                nextStepFlag = false;
                imageTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                readTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                commentTypeCheck.setBackgroundResource(R.drawable.checkbox_task);
                downloadTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                signupTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                submitButton.setText("提交申请");
                break;
            case R.id.checkboxxz:
                taskType = "下载任务";
                nextStepFlag = true;
                imageTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                readTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                commentTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                downloadTypeCheck.setBackgroundResource(R.drawable.checkbox_task);
                signupTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                submitButton.setText("下一步");
                break;
            case R.id.checkboxzc:
                taskType = "注册任务";
                nextStepFlag = true;
                imageTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                readTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                commentTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                downloadTypeCheck.setBackgroundResource(R.drawable.checkbox_nocheck);
                signupTypeCheck.setBackgroundResource(R.drawable.checkbox_task);
                submitButton.setText("下一步");
                break;

            default:
                break;
        }
    }

    /**
     * Recomputes total = count × price on every edit, with empty text read as 0. For example,
     * price "25" and count "4" show "100". Text that Integer.valueOf rejects, such as
     * "99999999999", which is too large for an int, empties the total field.
     */
    private TextWatcher totalPriceWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            String priceStr = priceInput.getText().toString();
            String limitStr = countInput.getText().toString();
            try {
                Integer priceValue = Integer.valueOf(priceStr.equals("") ? "0" : priceStr);
                Integer limitValue = Integer.valueOf(limitStr.equals("") ? "0" : limitStr);
                totalPriceInput.setText(String.valueOf(limitValue * priceValue));
            } catch (NumberFormatException e) {
                totalPriceInput.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TAG", "[TextWatcher][onTextChanged]" + s);

        }
    };
}
