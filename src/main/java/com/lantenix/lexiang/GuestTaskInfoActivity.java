/*
 * Shows one task's detail page in a WebView and lets the page, through the JavaScript bridge
 * "chudian", ask the app to join the task, open binding or report screens, share, copy text or
 * upload a screenshot. Task state comes from Task.getTaskInfo into taskInfoListener, which fills
 * the alreadyJoin, canJoin and orderStatus fields that the page later reads back through
 * getTaskInfo. Sharing runs in a chain: shareClick fetches share data, wxShareListener stores the
 * link, picture and text, a background thread downloads the picture, and shareHandler hands it to
 * the Weibo or WeChat path chosen by channel. Screenshot upload runs pick or camera, then crop,
 * then a POST of captureFile, linked through the request codes 0, 1 and 2 in onActivityResult.
 */
package com.lantenix.lexiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper.HttpStatusListener;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.auth.TokenStore;
import com.lantenix.lexiang.model.TaskInfoModel;
import com.lantenix.lexiang.model.WxShareModel;
import com.lantenix.lexiang.util.SystemUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class GuestTaskInfoActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response {

	/**
	 * Read from the login map in onCreate; sent with join, share and upload requests.
	 */
	private String userId;
	private String sessionCode;
	/**
	 * Taken from intent extras in onCreate; an empty taskId or taskType stops onCreate before the
	 * WebView is set up.
	 */
	private String taskId;
	private String taskType;
	/**
	 * Selects the share path in shareHandler: "1" for Weibo, "2" for WeChat; any other value
	 * shares nothing.
	 */
	private String channel;

	/**
	 * Map from toolsActivity.validatelogin; each bridge action treats a "login" key in it as the
	 * sign to open LoginActivityNew and close this screen.
	 */
	private Map loginInfo;
	private WebView webView;

	private TextView backButton;
	private TextView titleView;
	private Context context;

	/**
	 * When non-empty, onCreate marks this message's status through User.updateMessageStatus.
	 */
	private String messageId;

	private float density;

	private View shareHintBar;
	private TextView shareHintText;
	private View unbindBar;
	private TextView unbindText;

	private List<EditText> editTexts = new ArrayList<EditText>();

	private String alreadyJoin;
	private String canJoin;
	private String orderStatus;

	/**
	 * Null until taskInfoListener gets a zero code.
	 */
	private TaskInfoModel taskInfo;
	private String[] pickOptions = {"选择本地图片", "拍照"};
	private String[] shareOptions = {"分享到朋友圈", "发送给朋友"};

	/**
	 * Built when the instance is constructed, before onCreate, from the external storage root.
	 */
	private String picDir = getStorageDir() + "/chuxiang/lexiangpic/";
	private File picDirFile = new File(picDir);
	/**
	 * The file name is fixed once per activity instance, so the camera shot, the crop output and
	 * the upload all use this one file, and each new capture overwrites it.
	 */
	private File captureFile = new File(picDir + buildPicFileName());

	/**
	 * Filled by wxShareListener and read by the Weibo and WeChat message builders.
	 */
	private String shareLink;
	private String sharePic;
	private String shareText;

	/**
	 * Set by downloadRunnable on its worker thread before shareHandler is signalled, so the share
	 * code sees a decoded image.
	 */
	private Bitmap thumbBitmap;

	/**
	 * Stays null until registerWeibo runs, which keeps onNewIntent from passing intents to it
	 * before a Weibo share has begun.
	 */
	private IWeiboShareAPI weiboApi;

	private IWXAPI wxApi;

	/**
	 * 0 picks the WeChat timeline scene, any other value the chat session scene.
	 */
	private Integer wechatScene = 0;

	public static int pendingCount = 0;

	/**
	 * Requests task details as uid "-1" with the session code; the reply goes to taskInfoListener.
	 * Called from onCreate and again after a successful join.
	 */
	private void refreshTaskInfo() {
        Map map = new HashMap();
        map.put("uid", "-1");
        map.put("scode", sessionCode);
        map.put("tid", taskId);
        Task.getTaskInfo(map, taskInfoListener);
    }

	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Takes the share-data reply started by shareClick; on code 0 it stores link, picture and
	 * text, then starts the picture download.
	 */
	HttpHelper.HttpStatusListener wxShareListener = new HttpStatusListener() {

		public void failed(String errormsg) {
			Log.e("task", errormsg);
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		public void success(String result) {
			System.out.println(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Uses the "items" member when present, else the whole reply; for example
				// {"code":0,"items":"{...}"} passes the inner string to WxShareModel.
				String theitems = "";
				if (jsonObject.has("items"))
					theitems = jsonObject.getString("items");
				else
					theitems = result;

				int theCode = jsonObject.getInt("code");
				if (theCode != 0) {
					Toast.makeText(GuestTaskInfoActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				} else {
					WxShareModel shareModel = WxShareModel
							.StringToModel(theitems);
					shareLink = shareModel.getShare_link();
					sharePic = shareModel.getShare_pic();
					shareText = shareModel.getShare_text();

					// The download runs on a new thread because it opens a network connection; its
					// result returns to the main thread through shareHandler or errorHandler.
					new Thread(downloadRunnable).start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Shows share-bar state from a reply with "wechat" and "weibo" members; task type "1" reads
	 * the Weibo value and "2" the WeChat value.
	 */
	HttpHelper.HttpStatusListener shareStatusListener = new HttpStatusListener() {

		public void failed(String errormsg) {
			Log.e("task", errormsg);
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		public void success(String result) {
			Log.e("task", result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				String theitems = "";
				if (jsonObject.has("items"))
					theitems = jsonObject.getString("items");
				else
					theitems = result;

				int theCode = jsonObject.getInt("code");
				if (theCode != 0) {
					Toast.makeText(GuestTaskInfoActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				} else {
					JSONObject shareStatus = new JSONObject(theitems);
					String wechatStatus = shareStatus.getString("wechat");
					String weiboStatus = shareStatus.getString("weibo");

					// Requires taskInfo to be set already, or this call throws.
					if (taskInfo.getT_ttype().equals("1")) {

						switch (weiboStatus) {
						// "closed" greys the bar and adds no click listener, so the bar only
						// informs.
						case "closed":
							shareHintText.setText("暂不支持微博分享任务,不可参与");
							shareHintBar.setBackgroundResource(R.color.silver);
							shareHintBar.setVisibility(View.VISIBLE);
							break;
						case "no":
							unbindBar.setVisibility(View.VISIBLE);
							unbindText.setText("去绑定微博分享账户");
							break;
						default:
							shareHintText.setOnClickListener(GuestTaskInfoActivity.this);
							shareHintBar.setVisibility(View.VISIBLE);
							break;
						}
					} else if (taskInfo.getT_ttype().equals("2")) {

						switch (wechatStatus) {
						// Returns early so the share bar stays hidden while the account is
						// unbound.
						case "no":
							unbindBar.setVisibility(View.VISIBLE);
							unbindText.setText("去绑定微信分享账户");
							return;
						// No break before the code below, so after the break the closed bar also
						// gets the click listener and is made visible.
						case "closed":
							shareHintText.setText("暂不支持微信分享任务,不可参与");
							shareHintBar.setBackgroundResource(R.color.silver);
							shareHintBar.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
						shareHintText.setOnClickListener(GuestTaskInfoActivity.this);
						shareHintBar.setVisibility(View.VISIBLE);
					} else {
						shareHintText.setText("任务类型错误,请致电客服");
						shareHintBar.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	HttpStatusListener joinListener = new HttpStatusListener() {

		public void failed(String errormsg) {
			Log.e("task", errormsg);
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		// Code 0 reloads the page and refetches task info, so the page's next getTaskInfo call
		// sees the joined state.
		public void success(String result) {
			Log.e("task", result);
			MsgAndCode msgAndCode = MsgAndCode.StringToModel(result);
			if (msgAndCode.getcode() != 0) {
				Toast.makeText(GuestTaskInfoActivity.this,
						msgAndCode.getmsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(GuestTaskInfoActivity.this, "恭喜您参与成功",
						Toast.LENGTH_SHORT).show();
				webView.reload();
				refreshTaskInfo();
			}

		}

	};

	HttpHelper.HttpStatusListener taskInfoListener = new HttpStatusListener() {

		public void failed(String errormsg) {
			Log.e("task", errormsg);
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();

		}

		// theCode starts at 0, so a reply that fails to parse still takes the success branch, and
		// the raw reply goes to TaskInfoModel as the items.
		public void success(String result) {
			Log.e("task", result);
			String theitems = result;
			int theCode = 0;
			String theMsg = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("items"))
					theitems = jsonObject.getString("items");

				theCode = jsonObject.getInt("code");
				theMsg = jsonObject.getString("msg");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (theCode != 0) {

				// A non-zero code with an empty message falls back to a fixed text.
				if (theMsg.equals("")) {
					theMsg = "没有该任务";
				}

				Toast.makeText(GuestTaskInfoActivity.this, theMsg,
						Toast.LENGTH_SHORT).show();

			} else {
				taskInfo = TaskInfoModel.StringToModel(theitems);
				alreadyJoin = taskInfo.getAlreadyJoin();

				// Even on success, a message other than "" or "success" is shown while the user
				// has not joined, for example a reason the task cannot be joined.
				if (alreadyJoin.equals("false") && !theMsg.equals("") && !theMsg.equals("success")) {
					Toast.makeText(GuestTaskInfoActivity.this, theMsg,
							Toast.LENGTH_SHORT).show();
				}

				canJoin = taskInfo.getCanJoin();
				orderStatus = taskInfo.getOrderstatus();

			}

		}

	};

	/**
	 * Runs on a worker thread: downloads sharePic, decodes it, and reports through one of two
	 * main-thread handlers.
	 */
	Runnable downloadRunnable = new Runnable() {

		public void run() {
			try {
				String targetUrl = sharePic;
				URL Url = null;
				Url = new URL(targetUrl);
				URLConnection conn = Url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					// Closes the stream in finally so it is released even when decoding throws.
					is.close();
				}
				// decodeStream returns null for data it cannot decode, which is reported like a
				// network error.
				if (bitmap == null) {
					errorHandler.sendMessage(new Message());
					return;
				}
				thumbBitmap = bitmap;
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.setData(bundle);
				shareHandler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();

				Message msg = new Message();
				errorHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can start
	 * the share UI.
	 */
	Handler shareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (channel.equals("1")) {
				registerWeibo();
			} else if (channel.equals("2")) {
				shareToWeChat();
			}
		}

	};

	Handler errorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(GuestTaskInfoActivity.this, "截图地址错误,请联系客服",
					Toast.LENGTH_SHORT).show();

		}

	};

	/**
	 * 分享微信
	 */
	private void shareToWeChat() {
		// Checks the WeChat client first: not installed, then too old for the API; either case
		// stops the share with a toast.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信应用", Toast.LENGTH_SHORT).show();
			return;
		} else if (!wxApi.isWXAppSupportAPI()) {
			Toast.makeText(context, "请先更新微信应用", Toast.LENGTH_SHORT).show();
			return;
		}

		WXWebpageObject mediaObject = new WXWebpageObject();
		mediaObject.webpageUrl = shareLink;
		WXMediaMessage message = new WXMediaMessage(mediaObject);
		message.title = shareText;
		message.description = shareText;
		// The thumbnail is scaled to 150 by 150 from the downloaded image, and the full-size
		// bitmap is then recycled.
		Bitmap thumb = Bitmap.createScaledBitmap(thumbBitmap, 150,150, true);
		thumbBitmap.recycle();
		message.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = wechatScene == 0 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	private void finishWithResult() {
		new Intent();
		// Result code 50 is returned to the caller both for the back bar and for the back key.
		setResult(50);
		this.finish();
	}

	/**
	 * 分享微博
	 * */
	private void registerWeibo() {
		// Creates and registers the Weibo API on every share, then sends at once; the stored
		// instance later lets onNewIntent route Weibo's reply.
		weiboApi = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
		sendWeiboMessage();
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 */
	private WebpageObject buildWebpageObject() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareText;
		mediaObject.description = shareText;
		// thumbBitmap is the image decoded by downloadRunnable, passed at its full size.
		mediaObject.setThumbImage(thumbBitmap);
		mediaObject.actionUrl = shareLink;
		mediaObject.defaultText = shareText;
		return mediaObject;
	}

	/**
	 * 创建文本消息对象。
	 */
	private TextObject buildTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = shareText;

		return textObject;
	}

	/**
	 * Returns the external storage root path; both branches use the same directory.
	 */
	private String getStorageDir() {
		String state = Environment.getExternalStorageState();
		File rootDir = null;
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			rootDir = Environment.getExternalStorageDirectory();
		}
		if (rootDir == null) {
			rootDir = Environment.getExternalStorageDirectory();
		}
		return rootDir.toString();
	}

	/**
	 * Produces a name of the form PNG_, then the date and time digits, then .png, from the current
	 * clock.
	 */
	private String buildPicFileName() {
		Date now = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'PNG'_yyyyMMdd_HHmmss");
		Log.e("test", dateFormat.format(now) + ".png");
		return dateFormat.format(now) + ".png";
	}

	private void showPickDialog() {
		// Creates the picture directory first so the camera and crop apps can write captureFile
		// into it.
		picDirFile.mkdirs();
		new AlertDialog.Builder(this, R.style.Msgdialog).setTitle("选择上传图片")// 设置对话框标题
				.setItems(pickOptions, new DialogInterface.OnClickListener() {// 设置项目列表
					
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent pickIntent = new Intent(Intent.ACTION_PICK,
									null);
							pickIntent
									.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
							((Activity) context).startActivityForResult(
									pickIntent, 0);
							break;
						case 1:
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(captureFile));
							((Activity) context).startActivityForResult(
									getImageByCamera, 1);
							break;
						}
					}
				})
				.setNegativeButton("取消",// 设置取消按钮
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * 发送微博。
	 */
	private void sendWeiboMessage() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = buildWebpageObject();
		weiboMessage.textObject = buildTextObject();
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面

		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Uses a stored Weibo token when one exists, otherwise an empty string; a token from a new
		// sign-in is saved in onComplete for later shares.
		Oauth2AccessToken accessToken = TokenStore
				.readToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		weiboApi.sendRequest(GuestTaskInfoActivity.this, request, authInfo,
				token, new WeiboAuthListener() {

					
					public void onWeiboException(WeiboException arg0) {
					}

					
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						TokenStore.saveToken(
								getApplicationContext(), newToken);
					}

					
					public void onCancel() {
					}
				});
	}

	/**
	 * Only the back-bar id is handled; clicks from any other view registered with this listener
	 * pass through the switch with no effect.
	 */
	public void onClick(View v) {

		int id = v.getId();
		HashMap map = new HashMap();

		switch (id) {

		case R.id.content_bar_back:
			finishWithResult();
			break;

		}

	}

	/**
	 * Returns null when the image cannot be read; the caller skips the upload in that case.
	 */
	public Bitmap loadBitmap(Uri uri, Context context) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media
					.getBitmap(context.getContentResolver(), uri);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Sends captureFile as a multipart field "pic" together with uid, scode and tid.
	 */
	protected void uploadCapture() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userId);
		params.addBodyParameter("scode", sessionCode);
		params.addBodyParameter("tid", taskId);
		params.addBodyParameter("pic", captureFile);

		postRequest(params, HttpHelper.theurlnew + "/file/upload/taskcap");
	}

	/**
	 * Crops with a 9:16 aspect and a 320 by 640 output, written to captureFile with return-data
	 * off, so the result is read from the file, not from the intent; request code 2 marks the
	 * crop.
	 */
	public void startCrop(Context context, Uri orignalUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(orignalUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);// 支持缩放
		intent.putExtra("scaleUpIfNeeded", true);// 支持缩放
		intent.putExtra("aspectX", 9);// 宽高比
		intent.putExtra("aspectY", 16);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 640);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
		intent.putExtra("return-data", false);
		((Activity) context).startActivityForResult(intent, 2);
	}

	/**
	 * Posts with xUtils; a non-zero code in the reply shows the server's message, and a transport
	 * failure shows a network toast.
	 */
	public void postRequest(RequestParams params, String url) {

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					
					public void onStart() {
					}

					
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("task2", responseInfo.result);
						MsgAndCode msgAndCode = MsgAndCode
								.StringToModel(responseInfo.result);
						if (msgAndCode.getcode() != 0) {
							Toast.makeText(GuestTaskInfoActivity.this,
									msgAndCode.getmsg(), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(GuestTaskInfoActivity.this,
									"上传截图成功", Toast.LENGTH_SHORT).show();

						}

					}

					
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(GuestTaskInfoActivity.this, "请查看网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Only RESULT_OK results are handled, so a cancelled pick, shot or crop ends the upload flow.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Bitmap uploadBitmap;
		Uri captureUri = Uri.fromFile(captureFile);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// A pick can return no data, in which case nothing is cropped.
				if (data != null) {
					Uri uri = data.getData();
					startCrop(context, uri);
				}
				break;
			case 1:
				startCrop(context, captureUri);
				break;
			case 2:
				if (captureUri != null) {
					// Decoding first confirms the cropped file holds a readable image before the
					// file itself is uploaded.
					uploadBitmap = loadBitmap(captureUri, context);
					if (uploadBitmap != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								stream);
						uploadCapture();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map must hold "uid" and "scode", or the toString calls below throw.
		loginInfo = toolsActivity.validatelogin();
		userId = loginInfo.get("uid").toString();
		sessionCode = loginInfo.get("scode").toString();
		
		context = this;
		setContentView(R.layout.activity_task_info);

		density = context.getResources().getDisplayMetrics().density;

		backButton = (TextView) findViewById(R.id.content_bar_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.content_bar_title);
		titleView.setText("任务详情");

		Intent intent = getIntent();
		taskId = intent.hasExtra("taskid") ? intent.getStringExtra("taskid")
				: "";
		taskType = intent.hasExtra("tasktype") ? intent
				.getStringExtra("tasktype") : "";
		// channel is read before the hasExtra check, so this log may print "null".
		Log.d("sharechannel", String.valueOf(intent.getStringExtra("channel")));
		channel = intent.hasExtra("channel") ? intent.getStringExtra("channel")
				: "";
		messageId = intent.hasExtra("message_id") ? intent
				.getStringExtra("message_id") : "";

		// Without both extras only the toast appears, and the WebView, the bridge and the WeChat
		// API are left unset.
		if (taskId.equals("") || taskType.equals("")) {
			Toast.makeText(GuestTaskInfoActivity.this, "参数错误",
					Toast.LENGTH_SHORT).show();
		} else {

			if (!messageId.equals("")) {

				Map maap = new HashMap();
	            maap.put("uid", "-1");
	            maap.put("scode", "");
	            maap.put("mid", messageId);
	            // Marks the message as uid "-1" with an empty scode; both callbacks ignore the
	            // result.
	            User.updateMessageStatus(maap, new HttpStatusListener() {

					
					public void success(String result) {
					}

					
					public void failed(String errormsg) {
					}
				});
			}

			webView = (WebView) findViewById(R.id.browser);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links on the same scheme, host and port as the server load in this WebView;
					// all others go to an outside app, and a URL no app can open is dropped.
					if (isTaskPageUrl(url)) {
						return false;
					}
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
			});

			// Bridge methods run on a WebView background thread, not the main thread; calls that
			// touch views go through runOnUiThread.
			webView.addJavascriptInterface(new Object() {

				@JavascriptInterface
				public void copyClick(String ok) {

					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText("text", ok));

					Toast.makeText(context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
				}

				@JavascriptInterface
				public String getTaskInfo() {
					String taskinfo = "";
					taskinfo += "{\"alreadyjoin\":\"" + alreadyJoin + "\",";
					taskinfo += "\"canjoin\":\"" + canJoin + "\",";
					taskinfo += "\"orderstatus\":\"" + orderStatus+"\",";
					taskinfo += "\"tasktype\":\"" + taskType + "\"";
					taskinfo += "}";

					return taskinfo;
				}

				@JavascriptInterface
				public void joinClick() {
					if (loginInfo.containsKey("login")) {
						startActivity(new Intent(GuestTaskInfoActivity.this, LoginActivityNew.class));
						finish();
					} else {
						Map map = new HashMap();
						map.put("tid", taskId);
						map.put("uid", userId);
						map.put("scode", sessionCode);
						map.put("channelid", SystemUtils.getUmengChannel(GuestTaskInfoActivity.this));
						Task.joinTask(map, joinListener);
					}
				}

				@JavascriptInterface
				public void bindClick() {
					if (loginInfo.containsKey("login")) {
						startActivity(new Intent(GuestTaskInfoActivity.this, LoginActivityNew.class));
						finish();
					} else {
						Intent intent = new Intent(GuestTaskInfoActivity.this, ShareChannelActivity.class);
						intent.putExtra("taskid", taskId);
						intent.putExtra("tasktype", taskType);
						intent.putExtra("channel", channel);
						startActivity(intent);
						finish();
					}
				}

				@JavascriptInterface
				public void reportClick() {
					if (loginInfo.containsKey("login")) {
						startActivity(new Intent(GuestTaskInfoActivity.this, LoginActivityNew.class));
						finish();
					} else {
						Intent intent = new Intent(GuestTaskInfoActivity.this, WebViewActivity.class);
						intent.putExtra("taskid", taskId);
						intent.putExtra("tasktype", taskType);
						startActivity(intent);

					}
				}

				@JavascriptInterface
				public void shareClick() {
					if (loginInfo.containsKey("login")) {
						startActivity(new Intent(GuestTaskInfoActivity.this, LoginActivityNew.class));
						finish();
					} else {
						Map map = new HashMap();
						map.put("tid", taskId);
						map.put("uid", userId);
						map.put("channel", SystemUtils.getUmengChannel(context));
						map.put("scode", sessionCode);
						Task.getWxShare(map, wxShareListener);
					}

				}

				@JavascriptInterface
				public void uploadClick() {
					if (loginInfo.containsKey("login")) {
						startActivity(new Intent(GuestTaskInfoActivity.this, LoginActivityNew.class));
						finish();
					} else {
						// The dialog must be built on the main thread, so it is posted there.
						runOnUiThread(new Runnable() { public void run() {
							showPickDialog();
						} });
					}
				}
			}, "chudian");

			Log.e("task", HttpHelper.theurlnew + "/Show/show/" + taskId
					+ "?uid=" + userId + "&scode=" + sessionCode);

			webView.loadUrl(HttpHelper.theurlnew + "/Show/show2/" + taskId
					+ "?uid=" + userId + "&scode=" + sessionCode);
			refreshTaskInfo();
			// The WeChat API is created last; shareToWeChat depends on it being set, which holds
			// only when onCreate reached this branch.
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		}
	}

	private boolean isTaskPageUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(HttpHelper.theurlnew);
		Uri target = Uri.parse(url);
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getPort() == target.getPort();
	}

	/**
	 * Returns false for every key, so the default key handling still runs after finishWithResult.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finishWithResult();
		}
		return false;
	}

	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// The Weibo client returns its share result as a new intent; handleWeiboResponse passes it
		// to onResponse.
		if (weiboApi != null) {
			weiboApi.handleWeiboResponse(intent, this);
		}
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
	}
	
	
	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	
	/**
	 * Shows a toast for success, cancel or failure; any other error code shows nothing.
	 */
	public void onResponse(BaseResponse baseResponse) {
		if (baseResponse != null) {
			switch (baseResponse.errCode) {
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
	
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
