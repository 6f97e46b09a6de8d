/*
 * Shows one task's detail page in a WebView and links the page's JavaScript, exposed under the
 * name "chudian", to native actions: joining the task, sharing, saving images or video to the
 * gallery, uploading a screenshot, copying text and opening other apps. onCreate checks the login
 * result and the required extras, sets up the WebView, loads the page and requests task info;
 * taskInfoListener stores the join and status fields that the page reads back through getTaskInfo.
 * Sharing runs getWxShare, then wxShareListener, then downloadRunnable on a worker thread, then
 * shareHandler on the main thread, which sends to Weibo or WeChat. Screenshot upload runs from the
 * picker or camera through onActivityResult and saveBitmap into photoFile, then uploadTaskCapture
 * and uploadMethod, which reloads the page on success. Fields such as sharePic_bitmap, photoFile,
 * mobile and countdownSkipped are shared between these paths.
 */
package com.lantenix.lexiang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.application.ImageLoader2;
import com.lantenix.lexiang.auth.TokenStore;
import com.lantenix.lexiang.commonlib.activity.toolsActivity;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper.HttpStatusListener;
import com.lantenix.lexiang.commonlib.netconn.Task;
import com.lantenix.lexiang.commonlib.util.Bimp;
import com.lantenix.lexiang.commonlib.util.PublicWay;
import com.lantenix.lexiang.dialog.ImagePreviewDialog;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.model.PhoneInfo;
import com.lantenix.lexiang.model.TaskInfoModel;
import com.lantenix.lexiang.model.WxShareModel;
import com.lantenix.lexiang.ui.PullDownScrollView;
import com.lantenix.lexiang.ui.RefreshHeaderView;
import com.lantenix.lexiang.usercontroler.UserAppealActivity;
import com.lantenix.lexiang.util.SkipCountDownTimer;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class TaskInfoActivity extends Activity implements View.OnClickListener, PullDownScrollView.RefreshListener, IWeiboHandler.Response {

	public static int id = 0;

	private TextView backText, titleText, rightText;
	private PullDownScrollView scrollView;
	private WebView webView;

	/**
	 * uid and scode come from toolsActivity.validatelogin in onCreate and go with every server
	 * request. taskId and taskType come from intent extras; if either is empty, onCreate finishes
	 * before the WebView is set up.
	 */
	private String uid, scode, taskId, channel = "", taskType;
	private String messageId;
	private TaskInfoModel taskInfoModel;
	private Context context;
	private String mobile = "";
	private Uri cropUri;
	/**
	 * Set by the download dialog's cancel button and read by the download thread before each URL.
	 * A file that is already downloading still completes, but no further URLs start and no result
	 * toast is shown.
	 */
	private boolean downloadCancelled = false;
	private ProgressBar progressBar;
	private Dialog progressDialog;
	private List<EditText> editTexts = new ArrayList<EditText>();

	/**
	 * Created on the main thread while the activity is constructed, so messages are handled there.
	 * what == 1 comes from a successful downloadFiles run. Any other what hides the overlay image
	 * and countdown text unless countdownSkipped is already true.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast toast = Toast.makeText(TaskInfoActivity.this, "已保存到本地相册", Toast.LENGTH_SHORT);
				toast.show();
				break;
			default:
				if (!countdownSkipped)
				{
					imageView.setVisibility(View.GONE);
					countdownText.setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private IWeiboShareAPI weiboApi;
	private LoadingDialog2 loadingDialog;
	private String shareText;
	private String sharePic;
	private String shareLink;
	private String shareTitle;
	private String canJoin;
	private String alreadyJoin;
	private String orderStatus;
	
	
	private PhoneInfo phoneInfo;
	private int touchX;
	private int touchY;

	/**
	 * Records where the finger touched the overlay image, in view pixels, before its click fires.
	 * Returning false lets onClick still run, and onClick reads touchX and touchY in "jiekua"
	 * mode.
	 */
	View.OnTouchListener touchPositionListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			return false; // 继续传播该事件。
		}
	};
	private IWXAPI wxApi;
	private float density;

	/**
	 * Receives the bitmap that openimg requests. One ImagePreviewDialog is created on the first
	 * success and reused for later previews; failed loads are ignored.
	 */
	ImageLoader2.BitmapCallback photoPickCallback = new ImageLoader2.BitmapCallback()
	{

		@Override
		public void onLoadFailed(String flag) {
		}

		@Override
		public void onLoadSuccess(String flag, Bitmap bitmap) {
			if (imageDialog == null)
			{
				imageDialog = new ImagePreviewDialog(context);
				imageDialog.setFullWidth((Activity)context);
			}
			imageDialog.setImage(bitmap);
			imageDialog.show();
		}
	};
	private ImagePreviewDialog imageDialog;
	private ImageLoader2 photoPicker;

	/**
	 * Handles the share-data response. The "code" and "msg" fields are read from the outer JSON,
	 * while the model is parsed from "items" when that key is present. On code 0 it stores the
	 * link, picture URL, text and title, sets shareMode to 1 and starts the picture download. A
	 * missing "code" throws JSONException, which is printed, and nothing is shared.
	 */
	HttpStatusListener wxShareListener = new HttpStatusListener(){

		@Override
		public void failed(String result) {
			Log.e("task", result);
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String result) {
			System.out.println(result);
			try {
				JSONObject jObject = new JSONObject(result);
				if (jObject.has("items"))
					result = jObject.getString("items");
				int code = jObject.getInt("code");

				if (code != 0) {
					Toast.makeText(TaskInfoActivity.this, jObject.getString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					WxShareModel wxModel = WxShareModel.StringToModel(result);
					shareLink = wxModel.getShare_link();
					sharePic = wxModel.getShare_pic();
					shareText = wxModel.getShare_text();
					shareTitle = wxModel.getShare_title();
					shareMode = 1;

					new Thread(downloadRunnable).start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};
	/**
	 * After a successful join, the page is reloaded and the task info is fetched again, so
	 * getTaskInfo returns the new alreadyjoin and canjoin values.
	 */
	HttpStatusListener joinListener = new HttpStatusListener() {

		@Override
		public void failed(String result) {
			Log.e("task", result);
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String result) {
			Log.e("task", result);
			// 参加任务信息接口
			MsgAndCode msgAndCode = MsgAndCode.StringToModel(result);
			if (msgAndCode.getcode() != 0) {
				Toast.makeText(TaskInfoActivity.this, msgAndCode.getmsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(TaskInfoActivity.this, "恭喜您参与成功", Toast.LENGTH_SHORT).show();
				webView.reload();
				fetchTaskInfo();
			}
		}

	};

	/**
	 * Parses the task-info response. If the JSON cannot be parsed or has no "code", code keeps its
	 * initial 0 and msg stays "", so the success branch runs and parses the model from result.
	 * When "items" is present, result is that inner string.
	 */
	HttpStatusListener taskInfoListener = new HttpStatusListener() {

		@Override
		public void failed(String result) {
			Log.e("task", result);
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void success(String result) {
			Log.e("task", result);
			java.lang.String msg="";
			int code=0;
			try {
				JSONObject jObject = new JSONObject(result);
				if (jObject.has("items"))
					result = jObject.getString("items");
				code = jObject.getInt("code");
				msg=jObject.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 获取任务详情接口
			if (code!= 0) {
				// If the server sends a non-zero code with an empty msg, the toast falls back to
				// the fixed "no such task" text.
				Toast.makeText(TaskInfoActivity.this, msg.equals("")?"没有该任务":msg, Toast.LENGTH_SHORT).show();
			} else {
				taskInfoModel = TaskInfoModel.StringToModel(result);
				alreadyJoin=taskInfoModel.getAlreadyJoin();
				// The server message is shown on success only when the user has not joined and the
				// message is neither empty nor "success".
				if (alreadyJoin.equals("false") && !msg.equals("") && !msg.equals("success"))
				{
					Toast.makeText(TaskInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
				canJoin=taskInfoModel.getCanJoin();
				orderStatus =taskInfoModel.getOrderstatus();
				onTaskInfoReady();
			}
		}
	};
	/**
	 * Picks the share target in shareHandler: 0 goes to WeChat and 1 goes to Weibo. Only
	 * wxShareListener changes it, always to 1.
	 */
	private Integer shareMode = 0;
	private String[] pickOptions = new String[] { "选择本地图片", "拍照" };
	private String[] shareOptions = new String[] { "分享到朋友圈", "分享到微博" };
	private String[] openAppOptions = new String[] { "打开微信", "打开微博", "打开QQ" };
	/**
	 * Built while the activity is constructed. When external storage is not mounted,
	 * getStorageDirPath returns null and string concatenation turns this into
	 * "null/appdata/lexiangpic/".
	 */
	private String picDirPath = getStorageDirPath() + "/appdata/lexiangpic/";
	private File picDir = new File(picDirPath);
	/**
	 * The name is fixed once per activity instance, so every gallery pick, camera shot and crop in
	 * this activity's lifetime writes to and uploads the same file.
	 */
	private File photoFile = new File(picDirPath + newPhotoFileName());

	private Bitmap sharePic_bitmap;
	/**
	 * Runs on a worker thread started by wxShareListener. It decodes the image at sharePic into
	 * sharePic_bitmap, then posts an empty message to shareHandler so the sharing runs on the main
	 * thread. An IOException from a bad URL or network error posts to errorHandler, which shows
	 * the "wrong screenshot address" toast.
	 */
	Runnable downloadRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				URL url = new URL(sharePic);
				URLConnection conn2 = url.openConnection();
				conn2.connect();
				InputStream in2 = conn2.getInputStream();
				Bitmap photo12;
				try {
					photo12 = BitmapFactory.decodeStream(in2);
				} finally {
					in2.close();
				}
				sharePic_bitmap = photo12;

				Message msg = new Message();
				Bundle b = new Bundle();
				msg.setData(b);
				shareHandler.sendMessage(msg);

			} catch (IOException e) {
				e.printStackTrace();
				Message msg = new Message();
				errorHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Created on the main thread, so the share SDK calls and toasts below run there, after
	 * downloadRunnable has filled sharePic_bitmap.
	 */
	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (shareMode == 1) {
				shareToWeibo();
			} else {
				shareToWeChat();
			}
		}
	};

	Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(TaskInfoActivity.this, "截图地址错误,请联系客服", Toast.LENGTH_SHORT).show();
		}
	};
	private LinearLayout webContainer;

	private String extraData = "";
	private ImageView imageView;
	private SkipCountDownTimer countDownHelper;
	private TextView countdownText;
	private Boolean countdownSkipped = false;

	private String mode="";
	private String extraInfo = "";
	private String targetUrl="";
	
	private String openUrl="";

	private JSONArray formfiles=new JSONArray();

	private boolean loggedIn = false; 

	/**
	 * Writes the bitmap over photoFile as PNG, which ignores the quality value 70 because PNG is
	 * lossless, and then starts the upload. If opening or writing the file throws, execution jumps
	 * past uploadTaskCapture, so nothing is uploaded.
	 */
	private void saveBitmap(Bitmap bitmap) {
		Log.e("task2", "23");
		try {
			FileOutputStream out = new FileOutputStream(photoFile);
			if (out != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
				out.flush();
				out.close();
			}
			uploadTaskCapture();
			Log.e("test", photoFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a dialog that the back key cannot dismiss; only its cancel button closes it. The
	 * progress bar is hidden, so no progress is shown. urlPath may hold several URLs separated by
	 * commas.
	 */
	private void showDownloadDialog(final String urlPath) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Msgdialog);
		builder.setTitle("正在下载...");
		builder.setCancelable(false);
		
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		progressBar.setVisibility(View.GONE);
		builder.setView(v);
		// 取消下载
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				downloadCancelled = true;
			}
		});

		// The flag is reset before the worker thread starts, so a cancel from an earlier download
		// does not stop this one at once.
		downloadCancelled = false;
		progressDialog = builder.create();
		progressDialog.show();
		// 下载文件
		new Thread(new Runnable() {

			@Override
			public void run() {
				downloadFiles(urlPath);
			}
		}).start();
	
	}

	/**
	 * Returns true when the user is not logged in, after opening the login screen and finishing
	 * this activity. Each bridge method that calls it returns straight away on true.
	 */
	private boolean requireLogin() {
		if (!loggedIn) {
			Intent intent = new Intent(this, LoginActivityNew.class);
			startActivity(intent);
			finish();
		}
		return !loggedIn;
	}
	
	/**
	 * Runs on the worker thread from showDownloadDialog. For example, "a.jpg,,b.jpg" splits into
	 * three entries: the empty one is skipped and the other two are each saved. An exception on
	 * one URL sets failed but does not stop the remaining URLs.
	 */
	private void downloadFiles(final String urlPaths) {

		String[] urlArray = urlPaths.split(",");
		boolean failed = false;
		
		if (urlArray.length > 0) {
			for (String urlPath : urlArray) {
				if (downloadCancelled) {
					break;
				}
				try {
					if (urlPath.equals("")) {
						continue;
					}

					// For task type "5", each URL is saved as appdata/<taskId>.mp4 on external
					// storage, so several video URLs overwrite the same file. The media-scan
					// broadcast is sent even when downloadVideo reports failure.
					if(taskType.equals("5"))
					{
						File destDir = new File(Environment.getExternalStorageDirectory(), "appdata");
						if (!destDir.exists()) {
							destDir.mkdir(); // create folder if it
							// does not exist
						}
						String filename = taskId + ".mp4";
						File fileVideo = new File(destDir, filename);
						if (!SystemUtils.downloadVideo(urlPath, fileVideo)) {
							failed = true;
						}
						Uri uri = Uri.fromFile(fileVideo);
						Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						intent2.setData(uri);
						this.context.sendBroadcast(intent2);
					}
					else {
						// Other task types read the whole response into memory in 1 KB chunks,
						// decode it and save the bitmap to the gallery.
						Bitmap bitmap = null;
						
						URL url = new URL(urlPath);
						URLConnection conn2 = url.openConnection();
						conn2.connect();
						InputStream inputStream = conn2.getInputStream();
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						try {
							while( (len=inputStream.read(buffer)) != -1 ){
								outputStream.write(buffer, 0, len);
							}
						} finally {
							inputStream.close();
						}
						outputStream.close();
						byte[] data = outputStream.toByteArray();
						if (data != null) {
							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);// 把流转化为Bitmap图片
						}
						SystemUtils.saveBitmapToGallery(this, bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
				}
			}
		}
		
		// The dialog is dismissed however the loop ended. A cancel returns silently, a failure
		// posts a toast to the UI thread, and a success sends what = 1 to messageHandler for the
		// "saved to album" toast.
		progressDialog.dismiss();
		if (downloadCancelled) {
			return;
		}
		if (failed) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TaskInfoActivity.this, "保存失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		Message msg = new Message();
		msg.what = 1;
		messageHandler.sendMessage(msg);
	}

	/***
	 * 获取任务信息
	 */
	private void fetchTaskInfo() {
		// Requests the task detail for taskId. This runs from onCreate and again after a
		// successful join, and taskInfoListener handles the reply.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("scode", scode);
		params.put("tid", taskId);
		Task.getTaskInfo(params, taskInfoListener);
	}

	/***
	 * 任务信息加载完成后的回调
	 */
	private void onTaskInfoReady() {
	}

	/**
	 * Returns silently when the package is not installed. Otherwise it looks up the package's
	 * launcher activities and starts the first one; if the package has none, the list is empty and
	 * next() throws NoSuchElementException.
	 */
	private void launchApp(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			return;
		}

		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageInfo.packageName);

		List<ResolveInfo> resolveinfoList = getPackageManager().queryIntentActivities(resolveIntent, 0);

		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			String packageName2 = resolveinfo.activityInfo.packageName;
			String className = resolveinfo.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName2, className);

			intent.setComponent(cn);
			startActivity(intent);
		}

	}


	/**
	 * The quoted 'PNG' is literal text, so names follow PNG_yyyyMMdd_HHmmss.png with the current
	 * local date and time. Two calls in the same second give the same name.
	 */
	private String newPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");
		String filename = dateFormat.format(date) + ".png";
		Log.e("test", dateFormat.format(date) + ".png");
		return filename;
	}

	/**
	 * Returns null when external storage is not in the MEDIA_MOUNTED state.
	 */
	private String getStorageDirPath() {
		String path = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().toString();
		}
		return path;
	}

	/**
	 * Called at the end of onCreate; shareToWeChat needs wxApi to have been created here.
	 */
	private void registerWeChat() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * True only for http or https URLs whose host matches the host of HttpHelper.theurlnew,
	 * ignoring case. A null url, an unparsable base host, or a scheme such as "tel" gives false.
	 * shouldOverrideUrlLoading keeps only these pages inside the WebView.
	 */
	private boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		String baseHost = Uri.parse(HttpHelper.theurlnew).getHost();
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		return baseHost != null && baseHost.equalsIgnoreCase(target.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	/**
	 * Used by both the back bar button and the hardware back key: it steps back through the
	 * WebView history first and closes the activity only when no history is left.
	 */
	private void goBackOrFinish() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * Request code 0 opens a gallery or document picker, and request code 1 opens the camera,
	 * which writes its full image into photoFile. onActivityResult tells the two apart by these
	 * codes. The dialog closes only through an item or the cancel button.
	 */
	private void showUploadChooser() {
		new AlertDialog.Builder(this, R.style.Msgdialog)
		.setTitle("选择上传图片")
		.setIcon(R.drawable.logo_icon76)
		.setCancelable(false)
		.setItems(pickOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent();
					intent.addCategory(Intent.CATEGORY_OPENABLE);//打开文档对话框的内核
					intent.setType("image/*");//指定要打开的文件类型
					// ACTION_OPEN_DOCUMENT exists only from API 19, so older devices use
					// ACTION_GET_CONTENT.
					if (Build.VERSION.SDK_INT < 19) { 
						intent.setAction(Intent.ACTION_GET_CONTENT);
					} else {
						intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
					}
					startActivityForResult(intent, 0);
					break;
				case 1:
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent2.putExtra("orientation", 0);
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(intent2, 1);
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}


	/**
	 * The Weibo client returns its share result through a new intent; handleWeiboResponse passes
	 * it to onResponse. weiboApi is assigned only in shareToWeibo, so this needs a Weibo share to
	 * have been started first.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 接收微博客户端返回的分享结果，结果通过 onResponse 回调
		weiboApi.handleWeiboResponse(intent, this);
		setIntent(intent);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		if (baseResp != null) {
			switch (baseResp.errCode) {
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

	/**
	 * Creates and registers a new Weibo API object on every share, then sends the message built
	 * from the fields that wxShareListener stored.
	 */
	private void shareToWeibo() {
		weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
		sendWeiboMultiMessage();
	}

	/**
	 * Sends a webpage card to the WeChat timeline. The literal "wechat" is appended to shareLink,
	 * and the text is used for both title and description.
	 */
	private void shareToWeChat() {

		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信应用", Toast.LENGTH_SHORT).show();
			return;
		}

		// 检测微信版本是否支持
		if (!wxApi.isWXAppSupportAPI()) {
			Toast.makeText(context, "请先更新微信应用", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareLink + "wechat";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareText;
		msg.description = shareText;
		// A 150x150 thumbnail is made and the downloaded bitmap is recycled straight away, so
		// sharePic_bitmap cannot be used again. Each share downloads the picture anew through
		// downloadRunnable.
		Bitmap thumb = Bitmap.createScaledBitmap(sharePic_bitmap, 150, 150, true);
		sharePic_bitmap.recycle();
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 唯一标识一个请求
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 发送到朋友圈
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);

	}

	/**
	 * Builds the Weibo webpage card with the literal "weibo" appended to shareLink. Like
	 * shareToWeChat, it recycles sharePic_bitmap after scaling it, so it must be called at most
	 * once per download; sendWeiboMultiMessage calls it once.
	 */
	private WebpageObject buildWebpageObject() {
		WebpageObject webpageObject = new WebpageObject();
		webpageObject.identify = Utility.generateGUID();
		webpageObject.title = shareTitle;
		webpageObject.description = shareText;
		Bitmap thumb = Bitmap.createScaledBitmap(sharePic_bitmap, 150, 150, true);
		sharePic_bitmap.recycle();
		// 设置缩略图
		webpageObject.setThumbImage(thumb);
		webpageObject.actionUrl = shareLink + "weibo";
		webpageObject.defaultText = shareText;
		return webpageObject;
	}

	/**
	 * 创建用于分享到微博的文本消息。
	 * 
	 * @return
	 */
	private TextObject buildTextObject() {
		TextObject object = new TextObject();
		object.text = shareText;
		return object;
	}

	/**
	 * Sends the card and text in one request. A saved OAuth token is passed when one exists, and
	 * an empty string is passed otherwise. When the SDK has to authorise, onComplete stores the
	 * new token through TokenStore so the next share can reuse it.
	 */
	private void sendWeiboMultiMessage() {
		// 创建微博分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		 weiboMessage.mediaObject = buildWebpageObject();// 网页分享

		weiboMessage.textObject = buildTextObject();// 文本分享

		// 创建分享请求
		final SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(TaskInfoActivity.this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read," + "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
						+ "invitation_write");
		Oauth2AccessToken accessToken = TokenStore.readToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}

		weiboApi.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				TokenStore.saveToken(getApplicationContext(), newToken);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * The user confirms that the material is copied and the image is saved, then showShareChooser
	 * opens.
	 */
	private void showShareConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Msgdialog);
		builder.setTitle("一键分享");
		builder.setIcon(R.drawable.logo_icon76);
		builder.setCancelable(false);
		builder.setMessage("请确认您已经复制任务素材并且保存任务图片到本地？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showShareChooser();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Only launches the chosen app; nothing is sent to it. WeChat and QQ start from their launch
	 * intents, while Weibo is checked with a launch intent and then started through launchApp.
	 */
	private void showShareChooser() {
		// 绑定数据源
		new AlertDialog.Builder(this, R.style.Msgdialog)
		.setTitle("我要分享")
		.setIcon(R.drawable.logo_icon76)
		.setCancelable(false)
		.setItems(openAppOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String packageName = "";
				switch (which) {
				case 0:// 打开微信
					packageName = "com.tencent.mm";
					Intent intentWx = getPackageManager().getLaunchIntentForPackage(packageName);
					if (intentWx != null) {
						startActivity(intentWx);
					} else {
						Toast.makeText(TaskInfoActivity.this, "没有找到微信", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:// 打开微博
					packageName = "com.sina.weibo";
					PackageManager pm = TaskInfoActivity.this.getPackageManager();
					Intent resolveIntent = pm.getLaunchIntentForPackage(packageName);
					ComponentName cName = new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity");
					if (resolveIntent != null) {
						launchApp(packageName);
					} else {
						Toast.makeText(TaskInfoActivity.this, "没有找到微博", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2: // QQ
					packageName = "com.tencent.mobileqq";
					Intent intentQQ = getPackageManager().getLaunchIntentForPackage(packageName);
					if (intentQQ != null) {
						startActivity(intentQQ);
					} else {
						Toast.makeText(TaskInfoActivity.this, "没有找到QQ", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Converts dip to pixels and rounds to nearest. For example, density 3.0 and 10.5 dip gives
	 * 31.5 + 0.5 = 32.
	 */
	public int dip2dpx(float dipValue) {
		return (int) (this.density * dipValue + 0.5f);
	}

	/**
	 * Returns null for any failure, such as an unreadable or missing URI, and callers treat that
	 * as "no image".
	 */
	public Bitmap getBitmapFromUri(Uri uri, Context context) {
		try {
			return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The overlay image and countdown are hidden whenever any activity returns. Only RESULT_OK is
	 * handled. Request codes 0, 1 and 2 come from showUploadChooser and startPhotoZoom; other
	 * codes, such as 101 from the overlay click, do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		imageView.setVisibility(View.GONE);
		countdownText.setVisibility(View.GONE);
		super.onActivityResult(requestCode, resultCode, intent);
		Uri originalUri = null;
		final Uri imageFileUri = Uri.fromFile(photoFile);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:// 相册
				if (intent != null) {
					// The picked image is decoded straight from the content stream. If that gives
					// null, MediaStore is tried next. Either bitmap is then written to photoFile
					// and uploaded.
					originalUri = intent.getData(); // 获得图片的uri ,得到是originalUri，如果要显示必须通过下面方法得到bitmap
					Bitmap bit = null;
					try {
						InputStream pickStream = getContentResolver().openInputStream(originalUri);
						if (pickStream != null) {
							try {
								bit = BitmapFactory.decodeStream(pickStream);
							} finally {
								pickStream.close();
							}
						}
						if (bit != null) {
							saveBitmap(bit);
						} else {
							Bitmap convertBitmap = getBitmapFromUri(originalUri, context);
							if (convertBitmap != null) {
								saveBitmap(convertBitmap);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(context, "无法打开所选图片", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			case 1:// 照相机程序
				// 查到照片
				try {
					// The camera has already written photoFile. Its contents are inserted into
					// MediaStore, giving a gallery copy, then read back through that URI and saved
					// over photoFile as PNG before uploading.
					String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), photoFile.getAbsolutePath(), null, null);
					Uri uri = Uri.parse(imagePath);
					Bitmap convertBitmap = getBitmapFromUri(uri, context);
					if (convertBitmap != null) {
						saveBitmap(convertBitmap);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 2: // 图片裁剪后返回
				// After a crop, the bitmap is read from photoFile only to check that it decodes;
				// the upload then sends photoFile as it is on disk.
				if (imageFileUri != null) {
					Bitmap convertBitmap = getBitmapFromUri(imageFileUri, context);
					if (convertBitmap != null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						convertBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						uploadTaskCapture();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Waits one second, reloads the page, and closes the pull-down header with the current time as
	 * its "last refreshed" label.
	 */
	@Override
	public void onRefresh(PullDownScrollView view) {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.reload();

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String date = dateFormat.format(new Date());
				scrollView.finishRefresh("上次刷新时间:" + date);
			}
		}, 1000);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Map<String,String> map=new HashMap<String,String>();
		switch (id) {
		case R.id.content_bar_back: // 返回
			goBackOrFinish();
			break;
		// clearCache(false) clears only the in-memory cache and keeps disk files. The page is then
		// reloaded and scrolled to the top.
		case R.id.content_bar_right: // 刷新
			webView.clearCache(false);
			webView.reload();
            webView.setScrollY(0);
			break;
		case R.id.imageView2:
			// In "jiekua" mode, the touch point and screen size are encoded as JSON,
			// base64-encoded and appended to targetUrl after the literal ".05". For example, a
			// touch at (120, 340) on a 1920x1080 device gives
			// {"down_x":120,"down_y":340,"slot_h":1920,"slot_w":1080}.
			if(mode.equals("jiekua"))
			{
				String json = "{\"down_x\":" + touchX + ",\"down_y\":" + touchY + ","
						+ "\"slot_h\":" + phoneInfo.getDeviceheight() + ",\"slot_w\":" + phoneInfo.getDevicewidth() + "}";
				String base64Json = SystemUtils.base64Encode(json);
				targetUrl = targetUrl + ".05" + base64Json;
			}
			if(!openUrl.equals(""))
			{
				HttpHelper.OpenUrlGet(openUrl);
			}
			// Setting this stops later messageHandler messages from hiding the overlay, so it
			// stays as it is while the target opens with request code 101.
			countdownSkipped = true;
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(Uri.parse(targetUrl));
			startActivityForResult(i, 101);
			break;
		case R.id.txtdaojishi:
			countdownSkipped = true;
			imageView.setVisibility(View.GONE);
			countdownText.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The map must contain uid, scode and mtype, because toString on a missing entry throws.
		// The presence of a "login" key means the user is not logged in.
		Map<String,Object> map=toolsActivity.validatelogin(); 
		uid = map.get("uid").toString();
		scode = map.get("scode").toString();
		if(map.containsKey("login")){
			loggedIn = false;
		}
		else
			loggedIn = true;
		
		String mtype=map.get("mtype").toString();
		// Users with mtype "0" are sent to IdentitySelection and this activity finishes without
		// setting anything else up.
		if(mtype.equals("0"))
		{
			Intent intent = new Intent(this, IdentitySelection.class);
			startActivity(intent);
			finish();
		}
		else {
		context = this;
        photoPicker = ImageLoader2.getInstance((Activity)context);
		setContentView(R.layout.activity_task_info);
		loadingDialog = new LoadingDialog2(context);
		SystemUtils.getUmengChannel(this);
		phoneInfo = SystemUtils.getPhoneInfo(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;

		this.titleText = (TextView) this.findViewById(R.id.content_bar_title); // 标题
		this.backText = (TextView) this.findViewById(R.id.content_bar_back);
		this.backText.setOnClickListener(this);
		this.titleText.setText("任务详情");

		Intent intent = this.getIntent();
		this.rightText = (TextView) this.findViewById(R.id.content_bar_right);
		
		this.rightText.setText("刷新");
		this.rightText.setTextColor(Color.parseColor("#666666"));
		this.rightText.setOnClickListener(this);
		
		scrollView=(PullDownScrollView) findViewById(R.id.refresh_root);
		scrollView.setRefreshListener(this);
		// 设置下拉效果的View
        scrollView.setPullDownElastic(new RefreshHeaderView(this));
        
        countdownText= (TextView) findViewById(R.id.txtdaojishi);
		countdownText.setOnClickListener(this);
        imageView = (ImageView)findViewById(R.id.imageView2);
        imageView.setOnTouchListener(touchPositionListener);
        imageView.setOnClickListener(this);

        countDownHelper = new SkipCountDownTimer(3000,1000, countdownText);

		// Missing extras become "". An empty task id or task type ends the activity right after
		// the "parameter error" toast.
		taskId = intent.hasExtra("taskid") ? intent.getStringExtra("taskid") : "";
		taskType = intent.hasExtra("tasktype") ? intent.getStringExtra("tasktype") : "";
		channel = intent.hasExtra("channel") ? intent.getStringExtra("channel") : "";
		messageId = intent.hasExtra("message_id") ? intent.getStringExtra("message_id") : "";
			if (taskId.equals("") || taskType.equals("")) {
				Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		PublicWay.num = 1;
		// Creates the picture folder before any camera or save call writes photoFile into it.
		picDir.mkdirs();
		webContainer = (LinearLayout)findViewById(R.id.ll_webview);
		webView = (WebView) findViewById(R.id.browser);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each load of the task page fetch fresh content.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
			// Shows page alert() calls as a native dialog that cannot be cancelled, so the script
			// stays blocked until OK calls result.confirm().
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TaskInfoActivity.this);
				builder.setTitle("Alert");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            
	            // When a page finishes loading, the container takes the WebView's layout height
	            // and the loading dialog is dismissed; onPageStarted shows that dialog for each
	            // load.
	            ViewGroup.LayoutParams params = TaskInfoActivity.this.webContainer.getLayoutParams();
	            params.height = view.getLayoutParams().height;
	            TaskInfoActivity.this.webContainer.setLayoutParams(params);
	            
	            if(loadingDialog != null)
	            {    	
	            	if (loadingDialog.isShowing())	
	            	{
	            		loadingDialog.dismiss(); 
	            	}
	            } 	
	        }
	         @Override 
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		         super.onPageStarted(view, url, favicon);  
	             if(loadingDialog != null)
	            {    	
	        	  loadingDialog.show();
	            } 	
	        } 
			
			
			// Pages on the app's own host load in the WebView. Any other URL is handed to an
			// external ACTION_VIEW handler, and returning true stops the WebView from loading it
			// even when no handler exists and the exception is swallowed.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isAppPage(url)) {
					return false;
				}
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

	    // These methods are called from page JavaScript on the WebView's bridge thread rather than
	    // the main thread. uploadClick and refrushpage move their UI work onto the UI thread with
	    // runOnUiThread.
	    webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void openshare() {
				// open share
				if (requireLogin()) return;
				showShareConfirm();
			}
			
			@JavascriptInterface
			public void shareClick() {
				// open share
				if (requireLogin()) return;
				Map<String, String> formdata=new HashMap<String,String>();
				formdata.put("tid", taskId);
				formdata.put("uid", uid);
				formdata.put("channel", SystemUtils.getUmengChannel(context));
				formdata.put("scode", scode);
				Task.getWxShare(formdata, wxShareListener);
			}

	    	@JavascriptInterface
			public void bindClick() {
				if (requireLogin()) return;
				Intent intent = new Intent(TaskInfoActivity.this, ShareChannelActivity.class);
				intent.putExtra("taskid", taskId);
				intent.putExtra("tasktype", taskType);
				intent.putExtra("channel", channel);
				startActivity(intent);
				finish();
			}
	    	
	    	@JavascriptInterface
			public String getTaskInfo() {
	    		String json="{\"alreadyjoin\":\""+alreadyJoin+"\",";
	    		json+="\"canjoin\":\""+canJoin+"\",";
	    		json+="\"orderstatus\":\""+orderStatus+"\",";
				json+="\"tasktype\":\""+taskType+"\"";
	    		json+="}";
	    		return json;
			}

	    	@JavascriptInterface
			public void joinClick() {
				if (requireLogin()) return;
				Map<String,String> map=new HashMap<String,String>();
				map.put("tid", taskId);
				map.put("uid", uid);
				map.put("scode", scode);
				map.put("channelid",SystemUtils.getUmengChannel(TaskInfoActivity.this));
				Task.joinTask(map, joinListener);
			}

	    	@JavascriptInterface
			public void uploadClick(String mobile) {
				if (requireLogin()) return;
				TaskInfoActivity.this.mobile = mobile;
	    		runOnUiThread(new Runnable() { public void run() {
	    			showUploadChooser();
	    		} });
			}

	    	@JavascriptInterface
			public void userAppeal() {
				if (requireLogin()) return;
				Intent intent=new Intent(context,UserAppealActivity.class);
				intent.putExtra("taskid",taskId);
				startActivity(intent);
			}

	    	@JavascriptInterface
			public void reportClick() {
				Intent intent=new Intent(context,WebViewActivity.class);
				intent.putExtra("taskid", taskId);
				intent.putExtra("tasktype", taskType);
				intent.putExtra("weburl", "");
				intent.putExtra("webtitle", "数据详情");
				startActivity(intent);
			}

	    	@JavascriptInterface
			 public void savelocal(String url) {
	    		showDownloadDialog(url);
			}

	    	@JavascriptInterface
			 public void copyClick(String text) {
	    		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
			    cmb.setPrimaryClip(ClipData.newPlainText("text",text));
			    Toast.makeText(context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
	    	} 
	    	
	    	@JavascriptInterface
			public void refrushpage() {
	    		runOnUiThread(new Runnable() { public void run() {
	    		 webView.reload();
	    		 webView.setScrollY(0);
	    		} });
	    	}
	    	
			@JavascriptInterface
	    	public void openimg(String img){
				photoPicker.setMaxSize(640);
				photoPicker.loadBitmapAsync("pre", img, photoPickCallback);
	    	}
		}, "chudian");
		Log.e("task", HttpHelper.theurlnew + "/Show/show/" + taskId + "?uid=" + uid);
		// The page URL carries both uid and scode. fetchTaskInfo then runs at the same time to
		// fill the fields that getTaskInfo returns.
		webView.loadUrl(HttpHelper.theurlnew + "/Show/show2/" + taskId + "?uid=" + uid + "&scode=" + scode);
		fetchTaskInfo();
		this.registerWeChat();
		}
	}

	/**
	 * Clears the shared Bimp bitmaps, then destroys the WebView and sets it to null so it is not
	 * used after the activity ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.tmpBitmapRecycle();
		Bimp.tempSelectBitmap.clear();
		if(webView != null){
            webView.destroy();
            webView = null;
        }
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
     if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
    	 goBackOrFinish();
     }
     
     return false;
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Starts the system crop action with output into photoFile as JPEG and request code 2, so
	 * onActivityResult uploads the result.
	 */
	public void startPhotoZoom(Context context, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "false");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true); // 去黑边
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		intent.putExtra("return-data", false);
		((Activity) context).startActivityForResult(intent, 2);
	}

	/**
	 * A null uri is only logged and the crop intent is still sent. The crop is fixed at 9:16 with
	 * a 320x640 output, written to small.jpg at the root of external storage.
	 */
	public void startPhotoZoom(Uri uri) {

		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 9);
		intent.putExtra("aspectY", 16);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 640);
		cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 2);
	}

	/**
	 * 上传请求，并打印响应状态
	 * 
	 * @param params
	 */
	public void uploadMethod(RequestParams params, String url) {
		final HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(TaskInfoActivity.this, "请查看网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading){
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("task2", responseInfo.result);
				MsgAndCode submitPlay = MsgAndCode.StringToModel(responseInfo.result);
				if (submitPlay.getcode() != 0) {
					Toast.makeText(TaskInfoActivity.this, submitPlay.getmsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TaskInfoActivity.this, "上传截图成功", Toast.LENGTH_SHORT).show();
					webView.reload();
				}
			}
		});
	}

	/**
	 * Sends photoFile together with uid, scode, tid and the mobile value from uploadClick to the
	 * taskcap endpoint under HttpHelper.theurlnew. mobile is "" if uploadClick has not run.
	 */
	protected void uploadTaskCapture() {// 用户上传任务截图
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("scode", scode);
		params.addBodyParameter("tid", taskId);
		params.addBodyParameter("pic", photoFile);
		params.addBodyParameter("mobile", mobile);
		this.uploadMethod(params, HttpHelper.theurlnew + "/file/upload/taskcap");
	}

}
