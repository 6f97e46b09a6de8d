/*
 * Lets a reviewer reject a submitted task by picking one reason from a list supplied by the
 * server, or by typing a reason when "其他" is picked, and then confirming in a dialog. After the
 * login check, onCreate reads the oidlist and taskid extras, falling back to fixed values, builds
 * the views and fetches the reasons, which messageHandler binds to the list. Tapping a row shows
 * only that row's check mark. The submit button finds the marked row, resolves the reason text
 * and, after confirmation, sends a verify request with status "0". The selected row is tracked
 * only through the visibility of the row views, which are found by tag, and not in any field.
 */
package com.lantenix.lexiang.usercontroler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.adapter.RefuseReasonAdapter;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.RefuseReasonModel;
import com.lantenix.lexiang.ui.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驳回审核
 */
public class UserRefuseAuditingActivity extends Activity implements View.OnClickListener {
    private LoadingDialog2 loadingDialog;
    private Context context;
    private View rootView;
    /**
     * Filled from the server reply. Index i matches row i, and submit relies on that when it maps
     * a visible mark back to its reason.
     */
    private List<RefuseReasonModel> reasons = new ArrayList<RefuseReasonModel>();//拒绝原因
    private RefuseReasonAdapter adapter;
    private ScrollListView listView;
    private TextView otherReasonView;
    private TextView backButton;
    private TextView titleView;
    private Button submitButton;
    private String uid;
    private String scode;
    private String oidList;//订单编号列表
    private String taskId;//任务ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //检查登录状态
        Map<String, Object> validateresults = toolsActivity.validatelogin();
        if (validateresults.containsKey("login")) {//未登录
            startActivity(new Intent(context, LoginActivityNew.class));
            finish();
        } else {
            if (validateresults.get("mtype").toString().equals("0")) {//未选择身份
                startActivity(new Intent(context, IdentitySelection.class));
                finish();
            } else {
                uid = validateresults.get("uid").toString();
                scode = validateresults.get("scode").toString();
                Intent intent = getIntent();
                if (intent.hasExtra("oidlist")) {
                    oidList = intent.getStringExtra("oidlist");
                } else {
                    // Fallbacks used when the caller passes no extra. They are sent as they are in
                    // the rejection request.
                    oidList = "0|0";
                }
                if (intent.hasExtra("taskid")) {
                    taskId = intent.getStringExtra("taskid");
                } else {
                    taskId = "0";
                }
                rootView = getLayoutInflater().inflate(R.layout.activity_user_refuse_auditing, null);
                setContentView(rootView);
                // Keeps the soft keyboard hidden on entry, even though the screen has a text field
                // for the other reason.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                initViews(rootView);
            }
        }

    }

    /**
     * Wires the back and submit buttons, the other-reason field and single selection in the reason
     * list, then fetches the reasons.
     */
    private void initViews(View rootView) {
        loadingDialog = new LoadingDialog2(context);

        backButton = (TextView) rootView.findViewById(R.id.content_bar_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.content_bar_title);
        titleView.setText("任务审核");
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        otherReasonView = (TextView) rootView.findViewById(R.id.txt_other);
        listView = (ScrollListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //隐藏所有拒绝原因的选中标记
                for (int i = 0; i < listView.getCount(); i++) {
                    // Each row's mark is found by the tag "nochk" plus the row index, so every
                    // row's mark view must carry that tag. All marks are cleared before the tapped
                    // one is shown, which keeps at most one row marked.
                    ImageView img = (ImageView) listView.findViewWithTag("nochk" + i);
                    img.setVisibility(View.GONE);
                }
                ImageView img = (ImageView) view.findViewById(R.id.img_reasonselected);
                img.setVisibility(View.VISIBLE);
            }

        });
        loadRefuseReasons();
    }

    /**
     * Fetches the reasons with uid and scode. On code 0 it parses items with a plain Gson into
     * reasons and asks the handler to bind them. Otherwise it shows the server's msg, or a parse
     * error message.
     */
    private void loadRefuseReasons() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("scode", scode);
        Task.getTaskRefuseReason(params, new HttpHelper.HttpStatusListener() {

            @Override
            public void failed(String res) {
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String res) {
                try {
                    JSONObject returnvalue = new JSONObject(res);
                    int code = returnvalue.getInt("code");
                    String msg = returnvalue.getString("msg");
                    if (code != 0) {//加载失败
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {//加载成功
                        String _items = returnvalue.getString("items");
                        //服务器返回-备注原因
                        Gson items = new Gson();
                        try {
                            // A parse error leaves reasons empty and shows a message.
                            reasons = items.fromJson(_items, new TypeToken<List<RefuseReasonModel>>() {
                            }.getType());
                            messageHandler.sendEmptyMessage(0);
                        } catch (Exception ex) {
                            Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Built during activity construction, so it binds the newly parsed reasons to a new adapter on
     * the main thread.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter = new RefuseReasonAdapter(reasons, context);
                    listView.setAdapter(adapter);
                    break;
            }
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.content_bar_back:
                finish();
                break;
            case R.id.btn_submit:
                // The reason stays empty until a marked row is found, so a submit with nothing
                // selected falls through to the select prompt below.
                String reason = "";
                //找出选中的拒绝原因
                for (int i = 0; i < listView.getCount(); i++) {
                    // The same tag lookup as the row click. The first row whose mark is visible
                    // wins, and its reason is taken from reasons at the same index.
                    ImageView img = (ImageView) listView.findViewWithTag("nochk" + i);
                    if (img.getVisibility() == View.VISIBLE) {
                        reason = reasons.get(i).getReason();
                        break;
                    }
                }
                // Picking "其他" replaces the reason with the typed text. For example, an empty
                // field leaves reason empty, so the request is not sent.
                if (reason.equals("其他")) {
                    reason = otherReasonView.getText().toString();
                    if (reason.equals("")) {
                        Toast.makeText(context, "请填写其他原因", Toast.LENGTH_SHORT).show();
                    }
                }
                if (reason.equals("")) {
                    Toast.makeText(context, "请选择驳回原因", Toast.LENGTH_SHORT).show();
                } else {
                    showRefuseDialog(reason);
                }
                break;
        }
    }

    /**
     * Asks for confirmation. Only the positive button sends the rejection, which carries status
     * "0", the task id, the order list and the chosen reason, and the negative button just closes
     * the dialog.
     */
    public void showRefuseDialog(final String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Msgdialog);
        builder.setTitle("截图审核");
        builder.setMessage("是否要驳回用户任务？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A loading dialog that is already showing is reused. Otherwise a new one
                        // is created and shown while the request runs.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.show();
                        } else {
                            loadingDialog = new LoadingDialog2(context);
                            loadingDialog.show();
                        }
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("uid", uid);
                        params.put("scode", scode);
                        params.put("tid", taskId);
                        params.put("status", "0");
                        params.put("oidstr", oidList);
                        params.put("reason", reason);
                        Task.VerifyTaskOrder(params, new HttpHelper.HttpStatusListener() {

                            @Override
                            public void failed(String res) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                // On network failure the listener's own text is shown as the
                                // message.
                                Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void success(String res) {
                                try {
                                    JSONObject returnvalue = new JSONObject(res);
                                    int code = returnvalue.getInt("code");
                                    String msg = returnvalue.getString("msg");
                                    // The loading dialog is dismissed before the result code is
                                    // checked. Success shows the server's items text and closes
                                    // the screen, while a non-zero code keeps it open for another
                                    // try.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    if (code != 0) {//加载失败
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    } else {//加载成功
                                        String _items = returnvalue.getString("items");
                                        Toast.makeText(context, _items, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // The confirmation dialog closes as soon as the request is sent, and the
                        // loading dialog covers the wait for the reply.
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
