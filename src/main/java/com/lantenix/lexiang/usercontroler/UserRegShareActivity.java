/*
 * Shows the signed-in user's invite code, level and income figures, and offers sharing by SMS,
 * WeChat or Weibo from a bottom popup. onCreate checks the login state and, if the user is logged
 * in, builds the screen. It then starts a background avatar download, registers the WeChat API,
 * requests rank data and builds the share popup once. A popup button stores a share type, and
 * WeChat and Weibo first ask for confirmation through a dialog. The same share request then fills
 * the share fields in shareListener, which copies a message to the clipboard and launches the
 * chosen app, or opens the SMS composer. Leaving through the bar's back view or the back key
 * finishes with result code 50.
 */
package com.lantenix.lexiang.usercontroler;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.lantenix.lexiang.LoginActivityNew;
import com.lantenix.lexiang.R;
import com.lantenix.lexiang.UserChildrenActivity;
import com.lantenix.lexiang.UserChildrenIncomeActivity;
import com.lantenix.lexiang.UserInviteHelpActivity;
import com.lantenix.lexiang.auth.TokenStore;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.ui.RoundImageView;
import com.lantenix.lexiang.util.SystemUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for its own views and the Weibo share response handler.
 */
public class UserRegShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response
{

    private TextView backView;
    private TextView titleView;
    private TextView rankView;
    private TextView levelIntroView;
    private TextView todayIncomeView;
    private TextView totalIncomeView;
    private TextView childCountView;
    private ProgressBar progressBar;
    private View shareButton;
    private View inviteHelpButton;
    private RoundImageView avatarView;
    private TextView codeView;
    private TextView contentTextView;
    /**
     * Shown as the invite code and sent with every server request together with scode; both come
     * from toolsActivity.validatelogin().
     */
    private String uid;
    private String scode;
    /**
     * Starts as the "rank" intent extra and is replaced by the server value in loadRankInfo; it is
     * forwarded to the invite help screen.
     */
    private String rank;
    private LinearLayout sharePopupContent;
    private View rootView;
    /**
     * "1" means Weibo, "2" WeChat and "3" SMS. A popup button sets it before the share request,
     * and shareListener and weiboHandler branch on it when the reply or the thumbnail arrives.
     */
    private String shareType;
    private String faceUrl;
    /**
     * Assigned to this in onCreate's logged-in branch; the toasts in listeners and shareToWechat
     * use it.
     */
    private Context context;

    /**
     * The next five fields are filled from the server's share reply in shareListener; sendSms,
     * createWebpageObject, shareToWechat and thumbLoader read them afterwards.
     */
    private String shareLink;
    private String sharePic;
    private String shareText;
    private String shareMemo;
    private String downloadLink;

    private Effectstype dialogEffect;
    private IWeiboShareAPI weiboApi;
    private IWXAPI wxApi;
    /**
     * Full-size image downloaded by thumbLoader from sharePic; shareToWechat recycles it after
     * scaling, so it must be downloaded again before another WeChat share.
     */
    private Bitmap thumbBitmap;

    private String[] shareOptions = new String[]{"分享到朋友圈", "发送给朋友"};
    /**
     * Picks the WeChat scene in shareToWechat: 0 posts to the timeline, and any other value sends
     * to a chat session.
     */
    private Integer shareSceneFlag = 0;
    private PopupWindow sharePopup = null;
    private Bitmap avatarBitmap;

    /**
     * Created on the thread that constructs the activity, the main thread, so avatarLoader can
     * hand its result back here for the view update. What 0 shows the downloaded bitmap and what 1
     * shows the bundled default icon.
     */
    private Handler avatarHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    avatarView.setImageBitmap(avatarBitmap);
                    break;
                case 1:
                    avatarView.setImageResource(R.drawable.icon_user_001);
                    break;
            }
        }
    };

    /**
     * Runs on its own thread from onCreate, only when faceUrl is non-empty, because network access
     * may not run on the main thread.
     */
    Runnable avatarLoader = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                URL url = new URL(faceUrl);

                URLConnection conn = url.openConnection();
                conn.connect();
                InputStream in;
                in = conn.getInputStream();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Requests subsampling to cut memory; BitmapFactory rounds the factor down to a
                // power of two, so a 300x300 avatar decodes at 150x150.
                options.inSampleSize = 3;
                Bitmap bm = BitmapFactory.decodeStream(in, null, options);
                in.close();
                // The bitmap is published through the field before the message is sent, so the
                // handler reads it after it is set; a stream the decoder can't read gives a null
                // bitmap, which still goes out as what 0.
                avatarBitmap = bm;
                avatarHandler.sendEmptyMessage(0);
            }
            catch (IOException e)
            {
                // Any network or stream failure falls back to the default icon via what 1.
                avatarHandler.sendEmptyMessage(1);
            }
        }
    };


    /**
     * Handles the share-content reply for all three share types; shareType must already be set
     * when the request is made.
     */
    HttpHelper.HttpStatusListener shareListener = new HttpHelper.HttpStatusListener()
    {

        @Override
        public void failed(String error)
        {
            Log.e("task", error);
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String json)
        {
            // The reply is an envelope with "code", "msg" and an optional "items" string; when
            // "items" exists the data object is parsed from it, otherwise the whole reply is
            // parsed again as the data.
            System.out.println(json);
            try
            {
                JSONObject jobj = new JSONObject(json);
                if (jobj.has("items"))
                {
                    json = jobj.getString("items");
                }
                // A non-zero code shows the server's msg and stops the share.
                if (jobj.getInt("code") != 0)
                {
                    Toast.makeText(UserRegShareActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    JSONObject dataObj = new JSONObject(json);
                    // getString throws JSONException when a key is absent, so all five keys must
                    // be present; otherwise the catch below only prints the trace and nothing is
                    // shared.
                    shareLink = dataObj.getString("share_link");
                    sharePic = dataObj.getString("share_pic");
                    shareText = dataObj.getString("share_text");
                    shareMemo = dataObj.getString("share_memo");
                    downloadLink = dataObj.getString("download_link");

                    // WeChat branch: the share text goes to the clipboard and WeChat's launch
                    // activity opens, so the user pastes the message there.
                    if (shareType.equals("2"))
                    {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        if (intent != null)
                        {
                            // With shareText "A", shareMemo "B" and downloadLink "L" the message
                            // is "【A】B", a CRLF line break, then "L"; the same format is used for
                            // Weibo and SMS.
                            String comments = "【" + shareText + "】" + shareMemo + "\r\n" + downloadLink;
                            copyToClipboard(comments);
                            UserRegShareActivity.this.startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(UserRegShareActivity.this, "没有找到微信", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (shareType.equals("3"))
                    {
                        //send sms
                        sendSms();
                    }
                    else if (shareType.equals("1"))
                    {
                        // Weibo branch: the launch intent is only checked to see if Weibo is
                        // installed; launchApp then starts its launcher activity after the text is
                        // copied.
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.sina.weibo");
                        ComponentName comp = new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity");
                        if (intent != null)
                        {
                            String comments = "【" + shareText + "】" + shareMemo + "\r\n" + downloadLink;
                            copyToClipboard(comments);
                            launchApp("com.sina.weibo");
                        }
                        else
                        {
                            Toast.makeText(UserRegShareActivity.this, "没有找到微博", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    };

    /**
     * Replaces the system clipboard's primary clip with plain text labelled "text", so whatever
     * the user had copied before is lost.
     */
    private void copyToClipboard(String comments)
    {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData cd = cd = ClipData.newPlainText("text", comments);
        cmb.setPrimaryClip(cd);
    }

    /**
     * Confirmation shown before WeChat or Weibo sharing, telling the user the content is copied to
     * the clipboard. Touching outside does not close it, and it animates for 700 ms with
     * dialogEffect, which onCreate sets.
     */
    private void showShareDialog()
    {
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
        dialog
                .withTitle("注册分享")
                .withMessage("分享内容会自动复制到剪贴板中，可直接粘贴使用")
                .withIcon(getResources().getDrawable(R.drawable.logo_icon76))
                .isCancelableOnTouchOutside(false)
                .withDuration(700)
                .withEffect(dialogEffect)
                .withButton1Text("确定")
                .withButton2Text("取消")
                .setButton1Click(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {


                                // Confirming sends the share request with uid, the Umeng channel
                                // and scode; the reply arrives in shareListener, which reads
                                // shareType set by the popup button.
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("uid", uid);
                                map.put("channel", SystemUtils.getUmengChannel(context));
                                map.put("scode", scode);
                                Task.getWxUserShare(map, shareListener);

                                dialog.dismiss();
                            }
                        }
                )
                .setButton2Click(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        }
                )
                .show();


    }


    /**
     * Starts the first launcher activity of an installed package through an explicit component
     * intent. If the package is not installed, getPackageInfo throws, pi stays null and the method
     * returns without feedback.
     */
    private void launchApp(String pkgName)
    {
        PackageInfo pi;
        try
        {
            pi = getPackageManager().getPackageInfo(pkgName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            pi = null;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (pi == null)
        {
            return;
        }

        resolveIntent.setPackage(pi.packageName);

        // Restricting the MAIN/LAUNCHER query to the package finds that app's entry activity
        // without knowing its class name.
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);

        ResolveInfo ri = apps.iterator().next();
        if (ri != null)
        {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            startActivity(intent);
        }
    }


    /**
     * The "smsto:" URI has no recipient, so the SMS composer opens with the body prefilled and the
     * user picks the contact.
     */
    private void sendSms()
    {
        String comments = "【" + shareText + "】" + shareMemo + "\r\n" + this.downloadLink;
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", comments);
        startActivity(intent);
    }

    /**
     * Creates the Weibo share API with the app key and registers the app with Weibo, then sends
     * the share right away; weiboHandler calls it for shareType "1".
     */
    private void initWeibo()
    {
        //实例化分享实例对象
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        //注册应用到微博
        weiboApi.registerApp();

        //发送消息到微博
        sendWeibo();

    }

    private TextObject createTextObject()
    {
        TextObject textObject = new TextObject();
        textObject.text = shareText;
        return textObject;

    }

    /**
     * Builds a Weibo message from a webpage card and a text object and sends it. The current time
     * in milliseconds serves as the transaction id that pairs the request with its response.
     */
    private void sendWeibo()
    {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.mediaObject = createWebpageObject();
        weiboMessage.textObject = createTextObject();

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // AuthInfo carries the app key, the OAuth redirect URL and the requested scopes; the SDK
        // uses it when it has to authorize before sending.
        AuthInfo authinfo = new AuthInfo(UserRegShareActivity.this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        // A stored token is passed along if TokenStore holds one, otherwise an empty string.
        Oauth2AccessToken accessToken = TokenStore.readToken(getApplicationContext());
        String token = "";
        if (accessToken != null)
        {
            token = accessToken.getToken();
        }
        weiboApi.sendRequest(this, request, authinfo, token, new WeiboAuthListener()
        {
            @Override
            public void onWeiboException(WeiboException arg0)
            {
            }

            @Override
            public void onComplete(Bundle bundle)
            {
                // When the SDK authorizes during the send, the new token is parsed from the result
                // bundle and stored, so the next share can reuse it.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                TokenStore.saveToken(getApplicationContext(), newToken);
            }

            @Override
            public void onCancel()
            {
            }
        });

    }


    /**
     * Called once in onCreate; shareToWechat relies on wxApi being created and registered. The
     * true argument asks the SDK to check the app signature.
     */
    private void registerWx()
    {
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Shares shareLink as a WeChat webpage card titled shareText with shareMemo as description. It
     * needs thumbBitmap downloaded and wxApi registered, and it reports a missing or outdated
     * WeChat with a toast.
     */
    private void shareToWechat()
    {
        if (!this.wxApi.isWXAppInstalled())
        {
            Toast.makeText(context, "请先安装微信应用", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (this.wxApi.isWXAppSupportAPI())
            {
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = this.shareLink;
                WXMediaMessage msg = new WXMediaMessage(webpageObject);

                msg.title = shareText;

                msg.description = shareMemo;


                // The thumbnail is scaled to a fixed 150x150, ignoring aspect ratio. The original
                // is recycled right away, so thumbBitmap can't be drawn or shared again.
                Bitmap thumbBitmapZoom = Bitmap.createScaledBitmap(thumbBitmap, 150, 150, true);
                thumbBitmap.recycle();
                msg.setThumbImage(thumbBitmapZoom);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // shareSceneFlag 0 selects WXSceneTimeline and any other value WXSceneSession.
                req.scene = this.shareSceneFlag == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                this.wxApi.sendReq(req);
            }
            else
            {
                Toast.makeText(context, "请先更新微信应用", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Both the bar's back view and the back key end here; 50 is the result code the starting
     * activity receives.
     */
    private void finishWithResult()
    {
        setResult(50);
        this.finish();
    }


    /**
     * Weibo webpage card: a fresh GUID identifies it, shareText fills the title, description and
     * default text, and the link opens shareLink. thumbBitmap must already be downloaded.
     */
    private WebpageObject createWebpageObject()
    {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareText;

        mediaObject.description = shareText;

        mediaObject.setThumbImage(thumbBitmap);
        mediaObject.actionUrl = shareLink;

        mediaObject.defaultText = shareText;
        return mediaObject;

    }


    /**
     * Runs on the main thread so thumbLoader's failure can show a toast.
     */
    Handler errorHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Toast.makeText(UserRegShareActivity.this, "错误,请联系客服", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Downloads sharePic at full size on a background thread. sharePic must have been set by
     * shareListener first, and on success the matching share starts through weiboHandler.
     */
    Runnable thumbLoader = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                URL url = new URL(sharePic);
                URLConnection conn = url.openConnection();
                conn.connect();
                InputStream in = conn.getInputStream();
                Bitmap bm = BitmapFactory.decodeStream(in);
                thumbBitmap = bm;
                // The message carries no data; its arrival alone tells weiboHandler that
                // thumbBitmap is ready.
                Message msg = new Message();
                msg.setData(new Bundle());
                weiboHandler.sendMessage(msg);

            }
            catch (IOException e)
            {
                e.printStackTrace();
                Message msg = new Message();
                errorHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Continues the share on the main thread once the thumbnail exists: "1" goes to Weibo, "2" to
     * WeChat, and other types do nothing.
     */
    Handler weiboHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (shareType.equals("1"))
            {
                initWeibo();
            }
            else if (shareType.equals("2"))
            {
                shareToWechat();
            }
        }
    };

    /**
     * Reads the account's WeChat and Weibo binding state from the same envelope format as
     * shareListener; both keys must be present or getString throws.
     */
    HttpHelper.HttpStatusListener wechatListener = new HttpHelper.HttpStatusListener()
    {

        @Override
        public void failed(String error)
        {
            Log.e("task", error);
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void success(String json)
        {
            Log.e("task", json);
            try
            {
                JSONObject jobj = new JSONObject(json);
                if (jobj.has("items"))
                {
                    json = jobj.getString("items");
                }
                if (jobj.getInt("code") != 0)
                {
                    Toast.makeText(UserRegShareActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    JSONObject dataObj = new JSONObject(json);
                    String wechat = dataObj.getString("wechat");
                    String weibo = dataObj.getString("weibo");
                    int wechatFlag = -1;
                    // "no" maps to flag 0, which prompts the user to bind WeChat, and "closed"
                    // maps to 1, which says WeChat sharing is unavailable. Any other value leaves
                    // -1 and shows nothing.
                    switch (wechat)
                    {
                        case "no":
                            wechatFlag = 0;
                            break;
                        case "closed":
                            wechatFlag = 1;
                            break;
                    }

                    switch (wechatFlag)
                    {
                        case 0:
                            Toast.makeText(context, "去绑定微信账户", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(context, "暂不支持微信分享", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests the user's level, progress and income figures and fills the header views. The reply
     * comes back through the anonymous listener.
     */
    private void loadRankInfo()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", this.uid);
        map.put("scode", this.scode);

        User.getMyRankInfo(map, new HttpHelper.HttpStatusListener()
        {

            @Override
            public void success(String arg0)
            {
                try
                {
                    JSONObject jobj = new JSONObject(arg0);
                    if (jobj.has("items"))
                    {
                        arg0 = jobj.getString("items");
                    }
                    if (jobj.getInt("code") != 0)
                    {
                        Toast.makeText(UserRegShareActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        JSONObject dataObj = new JSONObject(arg0);
                        // Rank "10" is handled as the top level, with a full progress bar and the
                        // next-level hint hidden.
                        rank = dataObj.getString("rank");
                        rankView.setText("LV" + rank);
                        if (rank.equals("10"))
                        {
                            progressBar.setProgress(100);
                            levelIntroView.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            // For rank "3" and jindunum "5" the hint reads "距离LV4还差5名徒弟", and
                            // jindu sets the bar's progress; rank must be numeric text for
                            // Integer.valueOf.
                            Integer nextRank = Integer.valueOf(rank) + 1;
                            String intro = "距离LV" + nextRank + "还差" + dataObj.getString("jindunum") + "名徒弟";

                            levelIntroView.setText(intro);
                            progressBar.setProgress(dataObj.getInt("jindu"));
                        }

                        todayIncomeView.setText(dataObj.getString("todaymoney"));
                        totalIncomeView.setText(dataObj.getString("summoney"));
                        childCountView.setText(dataObj.getString("childnum"));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(String arg0)
            {
                // The raw failure text from HttpHelper is shown to the user as is.
                Toast.makeText(context, arg0, Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * Builds the bottom share popup once, from onCreate. onClick only shows it, so this must run
     * before the share button can be tapped.
     */
    public void showSharePopup()
    {
        this.sharePopup = new PopupWindow(this);
        View view = this.getLayoutInflater().inflate(R.layout.shares_popwin, null);

        this.sharePopupContent = (LinearLayout) view.findViewById(R.id.shares_popup);
        this.sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Alpha 0xb0 of 0xff gives a black backdrop at about 69% opacity.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.sharePopup.setBackgroundDrawable(dw);
        // Focusable lets the popup take key events such as back, and outside touches close it.
        this.sharePopup.setFocusable(true);
        this.sharePopup.setOutsideTouchable(true);
        this.sharePopup.setContentView(view);

        RelativeLayout spw = (RelativeLayout) view.findViewById(R.id.shares_parent);
        View smsShareBth = view.findViewById(R.id.smssharebth);
        View wxShareBth = view.findViewById(R.id.wxsharebth);
        View wbShareBth = view.findViewById(R.id.weibosharebtn);
        Button cancelBth = (Button) view.findViewById(R.id.shares_win_cancel);

        // Tapping the dimmed parent area closes the popup and clears the slide-in animation
        // started in onClick.
        spw.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                sharePopup.dismiss();
                sharePopupContent.clearAnimation();
            }
        });

        smsShareBth.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // SMS skips the confirmation dialog and requests share content at once;
                // shareListener then opens the composer for type "3".
                HashMap<String, String> params = new HashMap<String, String>();
                shareType = "3";
                params.put("uid", uid);
                params.put("channel", SystemUtils.getUmengChannel(context));
                params.put("scode", scode);
                Task.getWxUserShare(params, shareListener);
            }
        });

        wxShareBth.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // WeChat and Weibo set the type first, since the dialog's confirm button sends the
                // request and shareListener reads it from that reply.
                shareType = "2";
                showShareDialog();
            }
        });

        wbShareBth.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                shareType = "1";
                showShareDialog();
            }
        });

        cancelBth.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                sharePopup.dismiss();
                sharePopupContent.clearAnimation();
            }
        });
    }


    /**
     * Dispatches clicks from the views this activity registered on; ids not listed are ignored.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        HashMap<String, String> map = new HashMap<String, String>();
        Intent intent;
        switch (id)
        {
            case R.id.ll_invithelp:
                intent = new Intent(this, UserInviteHelpActivity.class);
                intent.putExtra("rank", rank);
                this.startActivity(intent);
                break;
            case R.id.usersharebtn:
                // The content slides in while the prepared popup is shown at the bottom of the
                // root view; rootView must be inflated and the popup built in onCreate.
                sharePopupContent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                this.sharePopup.showAtLocation(this.rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.content_bar_back:
                this.finishWithResult();
                break;
            // This row and the one below open the same income screen and differ only in the "day"
            // extra, "1" here and "0" there.
            case R.id.ll_zongshouyi:
                intent = new Intent(this, UserChildrenIncomeActivity.class);
                intent.putExtra("day", "1");
                this.startActivity(intent);
                break;
            case R.id.ll_wodetudi:
                intent = new Intent(this, UserChildrenActivity.class);
                this.startActivity(intent);
                break;
            case R.id.ll_jinrishouyi:
                intent = new Intent(this, UserChildrenIncomeActivity.class);
                intent.putExtra("day", "0");
                this.startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // uid and scode are read from the result before the login check; a "login" key means the
        // user must sign in, so the login screen opens and this activity finishes.
        Map valiResult = toolsActivity.validatelogin();
        uid = valiResult.get("uid").toString();
        scode = valiResult.get("scode").toString();
        if (valiResult.containsKey("login"))
        {//跳转去登录
            Intent intent = new Intent(this, LoginActivityNew.class);
            this.startActivity(intent);
            this.finish();
        }
        else
        {

            context = this;
            // The root view is kept in a field because the share popup is anchored to it.
            rootView = this.getLayoutInflater().inflate(R.layout.activity_user_regshare, null);
            setContentView(rootView);

            Intent intent = getIntent();
            rank = intent.getStringExtra("rank");
            faceUrl = intent.getStringExtra("face");


            this.dialogEffect = Effectstype.Flipv;

            backView = (TextView) findViewById(R.id.content_bar_back);
            backView.setOnClickListener(this);

            titleView = (TextView) findViewById(R.id.content_bar_title);
            titleView.setText("我的邀请码");

            avatarView = (RoundImageView) findViewById(R.id.rs_userface);

            shareButton = findViewById(R.id.usersharebtn);
            shareButton.setOnClickListener(this);
            inviteHelpButton = findViewById(R.id.ll_invithelp);
            inviteHelpButton.setOnClickListener(this);
            codeView = (TextView) findViewById(R.id.textCode);
            // The uid itself is shown as the invite code.
            codeView.setText(uid);

            rankView = (TextView) findViewById(R.id.lbl_userrank);
            // Shows the rank passed in the intent until loadRankInfo replaces it with the server
            // value.
            rankView.setText("LV" + rank);

            levelIntroView = (TextView) findViewById(R.id.lbl_levelintro);
            progressBar = (ProgressBar) findViewById(R.id.level_progress);


            todayIncomeView = (TextView) findViewById(R.id.jinrishou);
            totalIncomeView = (TextView) findViewById(R.id.zongrishou);
            childCountView = (TextView) findViewById(R.id.wodetudi);

            (findViewById(R.id.ll_wodetudi)).setOnClickListener(this);
            (findViewById(R.id.ll_jinrishouyi)).setOnClickListener(this);
            (findViewById(R.id.ll_zongshouyi)).setOnClickListener(this);

            contentTextView = (TextView) findViewById(R.id.textView1);
            // Sets the view's own text again, as a SpannableStringBuilder.
            SpannableStringBuilder text = new SpannableStringBuilder(contentTextView.getText().toString());
            contentTextView.setText(text);

            if (faceUrl != null && !faceUrl.equals(""))
            {
                Thread avatarThrad = new Thread(avatarLoader);
                avatarThrad.start();
            }

            // WeChat is registered before the rank request and the popup are set up, so wxApi
            // exists before any share.
            registerWx();

            loadRankInfo();

            showSharePopup();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A first back press, not an auto-repeat, finishes with result 50. The method returns
        // false for every key, reporting the event as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            finishWithResult();
        }
        return false;
    }


    /**
     * Pairs with onResume so Umeng analytics can record the time spent on this screen.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Weibo share result: success, cancel and failure each show a toast, while a null response or
     * any other code is ignored.
     */
    @Override
    public void onResponse(BaseResponse baseResp)
    {
        if (baseResp != null)
        {
            switch (baseResp.errCode)
            {
                case WBConstants.ErrorCode.ERR_OK:
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }


    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
