/*
 * Checks the stored login in onCreateView. A guest, or a user whose mtype is "0", is sent
 * elsewhere and the fragment gets no view. Otherwise uid and scode are kept and the ten entries
 * are wired to onClick. onResume refetches the profile into userInfo whenever a view exists, and
 * onClick copies fields of that model into the extras of the screen it opens. userInfo starts as
 * an empty model, so a tap before the first response passes that model's defaults.
 */
package com.lantenix.lexiang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.usercontroler.MyPublishListActivity;
import com.lantenix.lexiang.usercontroler.MySecurityActivity;
import com.lantenix.lexiang.usercontroler.UserRegShareActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "我" tab of both halls: the user's face, name and balance from /user/info, one entry to each
 * user screen, and log-out. Guests are sent to the login screen, as FragmentPublish does.
 */
public class FragmentUserTest extends Fragment implements View.OnClickListener {

    /**
     * Cached host, used by the toasts in the network callbacks.
     */
    private Context hostActivity;
    /**
     * Taken from validatelogin in onCreateView and sent with every /user/info request.
     */
    private String userId, sessionCode;
    private ImageView faceView;
    private TextView nameView;
    private TextView balanceView;
    /** The last profile /user/info returned; the entries pass its fields as extras. */
    private UserInfoModel userInfo = new UserInfoModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        String tag = hostActivity.getClass().getName();
        // A "login" key marks a guest; otherwise the map carries "mtype", "uid" and "scode".
        Map result = toolsActivity.validatelogin();
        if (result.containsKey("login")) {
            startActivity(new Intent(hostActivity, LoginActivityNew.class));
            // getName() is the fully qualified name, so a match never starts at index 0 and > 0 is
            // a valid "contains" test; the guest hall is switched back to its first tab while the
            // login screen is shown.
            if (tag.indexOf("GuestHallActivity") > 0) {
                ((GuestHallActivity) hostActivity).getTabHost().setCurrentTab(0);
            }
            // With a null view, getView() stays null, so onResume skips loading.
            return null;
        }
        // An mtype of "0" goes to IdentitySelection instead of this screen.
        if (result.get("mtype").toString().equals("0")) {
            startActivity(new Intent(hostActivity, IdentitySelection.class));
            return null;
        }
        userId = result.get("uid").toString();
        sessionCode = result.get("scode").toString();
        View view = inflater.inflate(R.layout.fragment_usertest, container, false);
        faceView = (ImageView) view.findViewById(R.id.user_face);
        nameView = (TextView) view.findViewById(R.id.user_name);
        balanceView = (TextView) view.findViewById(R.id.user_balance);
        // All ten entries share this fragment as listener; onClick dispatches on the view id.
        int[] entries = { R.id.user_detail, R.id.user_mytask, R.id.user_mypublish, R.id.user_regshare,
            R.id.user_security, R.id.user_newtask, R.id.user_fillrank, R.id.user_aboutme,
            R.id.user_tutorials, R.id.user_logout };
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    /** Reloads the profile each time the tab shows, so edits made in the user screens appear. */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("user");
        // getView() is null after either redirect in onCreateView, when userId is also unset.
        if (getView() != null) {
            loadUserInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("user");
    }

    private void loadUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("scode", sessionCode);
        User.getUserInfo(params, new HttpHelper.HttpStatusListener() {
            @Override
            public void failed(String msg) {
                // The reply can arrive after the fragment has been detached; the toast is shown
                // only while it is attached.
                if (isAdded()) {
                    Toast.makeText(hostActivity, "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void success(String body) {
                // The view fields are touched below, so the reply is dropped if the view has been
                // torn down.
                if (!isAdded() || getView() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // A non-zero code shows the server's message and keeps the previous userInfo.
                    if (json.getInt("code") != 0) {
                        Toast.makeText(hostActivity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Replacing userInfo means every later entry tap sends the fresh values.
                    userInfo = UserInfoModel.StringToModel(json.getString("items"));
                    nameView.setText(userInfo.getuname());
                    // A null balance is shown as "0".
                    balanceView.setText(userInfo.getBalance() == null ? "0" : userInfo.getBalance());
                    // An empty face URL shows the bundled default icon; otherwise ImageLoader
                    // fetches the image.
                    if (!userInfo.getface().equals("")) {
                        ImageLoader.getInstance().displayImage(userInfo.getface(), faceView);
                    } else {
                        faceView.setImageResource(R.drawable.icon_user_001);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the screen keeps what it last showed.
                    e.printStackTrace();
                }
            }
        });
    }

    /** The user screens read an absent extra as ""; a null one would throw. */
    private static void putIfSet(Intent intent, String key, String value) {
        if (value != null) {
            intent.putExtra(key, value);
        }
    }

    private static String yesNo(Boolean value) {
        // Null and FALSE both give "no"; Boolean.TRUE.equals avoids unboxing a null.
        return Boolean.TRUE.equals(value) ? "yes" : "no";
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.user_detail:
                intent = new Intent(hostActivity, UserDetailActivity.class);
                // These fields are put unconditionally; only wxaccount goes through putIfSet.
                intent.putExtra("face", userInfo.getface());
                intent.putExtra("uname", userInfo.getuname());
                intent.putExtra("sex", userInfo.getsex());
                intent.putExtra("age", userInfo.getage());
                intent.putExtra("tele", userInfo.gettel());
                intent.putExtra("mail", userInfo.getmail());
                intent.putExtra("nature", userInfo.getnature());
                putIfSet(intent, "wxaccount", userInfo.getWxaccount());
                startActivity(intent);
                break;
            case R.id.user_mytask:
                startActivity(new Intent(hostActivity, MyTaskActivity.class));
                break;
            case R.id.user_mypublish:
                startActivity(new Intent(hostActivity, MyPublishListActivity.class));
                break;
            case R.id.user_regshare:
                intent = new Intent(hostActivity, UserRegShareActivity.class);
                intent.putExtra("rank", userInfo.getRank());
                intent.putExtra("face", userInfo.getface());
                startActivity(intent);
                break;
            case R.id.user_security:
                intent = new Intent(hostActivity, MySecurityActivity.class);
                intent.putExtra("tele", userInfo.gettel());
                intent.putExtra("mail", userInfo.getmail());
                putIfSet(intent, "wxaccount", userInfo.getWxaccount());
                // The security screen receives both flags as the strings "yes" or "no".
                intent.putExtra("haspaypwd", yesNo(userInfo.getHaspaypwd()));
                intent.putExtra("checkmobile", yesNo(userInfo.getCheckmobile()));
                startActivity(intent);
                break;
            case R.id.user_newtask:
                startActivity(new Intent(hostActivity, NewuserTaskActivity.class));
                break;
            case R.id.user_fillrank:
                startActivity(new Intent(hostActivity, FillRankActivity.class));
                break;
            case R.id.user_aboutme:
                startActivity(new Intent(hostActivity, AboutMeActivity.class));
                break;
            case R.id.user_tutorials:
                startActivity(new Intent(hostActivity, UserTutorialsActivity.class));
                break;
            case R.id.user_logout:
                // Signs off analytics, clears the stored user, opens login and finishes the host,
                // so Back cannot return to the hall.
                MobclickAgent.onProfileSignOff();
                MyApplication.getInstance().clearUserInfo();
                startActivity(new Intent(hostActivity, LoginActivityNew.class));
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
