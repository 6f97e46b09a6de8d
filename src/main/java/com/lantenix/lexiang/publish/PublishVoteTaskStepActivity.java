/*
 * Collects the ordered step texts of a task on a form of inputs that grows on demand, and posts
 * them as one JSON array. onCreate first checks the login and sends the user to the login or
 * identity screen when needed; otherwise it builds the screen with one empty step. addStep grows
 * the input list up to MAX_STEPS. submitSteps gathers the non-empty texts through collectSteps,
 * shows the loading dialog and sends them. Both callbacks close the dialog before acting on the
 * answer.
 */
package com.lantenix.lexiang.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.IdentitySelection;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.dialog.LoadingDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of a download or sign-up micro-task (PublicVoteTaskActivity, request 222): the
 * steps a doer has to follow, one text per step. They are posted with the task id (extra "tid")
 * to Task.publishtaskstep; on code 0 the screen returns RESULT_OK, otherwise the server's msg is
 * shown.
 */
public class PublishVoteTaskStepActivity extends Activity implements OnClickListener {
    /** At most this many steps can be added. */
    private static final int MAX_STEPS = 10;

    private Context context;
    private String uid, scode, tid;
    private LinearLayout stepLayout;
    /**
     * One input per added step, in on-screen order. Its size drives both the cap check and the
     * next hint number, and collectSteps reads it in this order.
     */
    private final List<EditText> stepInputs = new ArrayList<EditText>();
    /**
     * Set to null in onDestroy, which is why both callbacks check it before dismissing.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A map holding the key "login" sends the user to the login screen, and an "mtype" of "0"
        // sends them to choose an identity. Each branch returns, so nothing below runs on a
        // finishing screen.
        Map validateMap = toolsActivity.validatelogin();
        if (validateMap.containsKey("login")) {
            startActivity(new Intent(this, LoginActivityNew.class));
            finish();
            return;
        } else if (validateMap.get("mtype").toString().equals("0")) {
            startActivity(new Intent(this, IdentitySelection.class));
            finish();
            return;
        }
        uid = validateMap.get("uid").toString();
        scode = validateMap.get("scode").toString();
        // tid comes from the caller's extra and is sent unchanged with the steps.
        tid = getIntent().getStringExtra("tid");
        context = this;

        setContentView(R.layout.activity_publish_vote_task_step);
        ((TextView) findViewById(R.id.content_bar_title)).setText("填写任务步骤");
        findViewById(R.id.content_bar_back).setOnClickListener(this);
        stepLayout = (LinearLayout) findViewById(R.id.step_layout);
        Button addButton = (Button) findViewById(R.id.btn_addstep);
        addButton.setOnClickListener(this);
        Button submitButton = (Button) findViewById(R.id.submit_btn_submit);
        submitButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog2(context);
        // The form starts with one empty step, so the first hint reads 第1步.
        addStep();
    }

    private void addStep() {
        // The check runs before adding, so with MAX_STEPS at 10 the eleventh tap only shows the
        // toast.
        if (stepInputs.size() >= MAX_STEPS) {
            Toast.makeText(context, "最多只能填写" + MAX_STEPS + "个步骤", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText input = new EditText(context);
        // The hint counts from the current size: with two steps already present, the new one is
        // hinted 第3步.
        input.setHint("第" + (stepInputs.size() + 1) + "步");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        stepLayout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        stepInputs.add(input);
    }

    /**
     * The non-empty step texts, trimmed, in order.
     */
    private List<String> collectSteps() {
        List<String> steps = new ArrayList<String>();
        for (EditText input : stepInputs) {
            // Blank or whitespace-only inputs are skipped, so the steps sent close up by position:
            // inputs "a", "", " b " become ["a","b"].
            String text = input.getText().toString().trim();
            if (!text.equals("")) {
                steps.add(text);
            }
        }
        return steps;
    }

    private void submitSteps() {
        List<String> steps = collectSteps();
        if (steps.isEmpty()) {
            Toast.makeText(context, "请填写任务步骤", Toast.LENGTH_SHORT).show();
            return;
        }
        // The isShowing check avoids calling show on a dialog that is already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setFullWidth(this);
            loadingDialog.show();
        }
        // Each step becomes one array element, and the array's JSON text goes out as the single
        // task_step parameter, e.g. ["open the app","sign up"].
        JSONArray stepArray = new JSONArray();
        for (String step : steps) {
            stepArray.put(step);
        }
        Map params = new HashMap();
        params.put("uid", uid);
        params.put("scode", scode);
        params.put("tid", tid);
        params.put("task_step", stepArray.toString());
        Task.publishtaskstep(params, new HttpHelper.HttpStatusListener() {
            @Override
            public void success(String result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // An answer that is not JSON, or that lacks code or msg, is only logged. The
                // dialog is already closed and the screen stays open.
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(String err) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Every failure shows the same network hint, whatever err says.
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.content_bar_back) {
            finish();
        } else if (id == R.id.btn_addstep) {
            addStep();
        } else if (id == R.id.submit_btn_submit) {
            submitSteps();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with repeat count 0 finishes the screen without calling setResult, so the caller
        // receives RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared so that a callback arriving after destruction skips the dismiss.
        loadingDialog = null;
    }
}
