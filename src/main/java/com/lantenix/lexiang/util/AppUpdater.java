package com.lantenix.lexiang.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the newest app version (/UpdateSoft/get_newsoft) and, when it is newer than
 * this build, offers to download it. A manual check (the user tapped "check version") also says
 * when the app is already up to date or the check failed; the automatic check on start stays
 * silent then.
 */
public class AppUpdater {
	private static final String APK_NAME = "lexiang.apk";

	private Context context;
	private boolean manual;

	public AppUpdater(Context context, boolean manual) {
		this.context = context;
		this.manual = manual;
	}

	public void checkUpdate() {
		final int versionCode = getVersionCode();
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", String.valueOf(versionCode));
		User.checkApkVersion(params, new HttpHelper.HttpStatusListener() {
			@Override
			public void success(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("code") != 0) {
						tell(obj.optString("msg"));
						return;
					}
					JSONObject items = obj.getJSONObject("items");
					int newest = items.getInt("versioncode");
					if (newest > versionCode) {
						offerDownload(items.optString("versionname"), items.optString("desc"),
								items.getString("url"));
					} else {
						tell("当前已是最新版本");
					}
				} catch (JSONException e) {
					tell("请检查网络");
				}
			}

			@Override
			public void failed(String msg) {
				tell("请检查网络");
			}
		});
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Only a manual check reports its outcome. */
	private void tell(String text) {
		if (manual && text != null && text.length() > 0) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	private void offerDownload(String versionName, String desc, String url) {
		// A path on the server is completed with the server's address.
		final String apkUrl = url.startsWith("http") ? url : HttpHelper.theurlnew + (url.startsWith("/") ? "" : "/") + url;
		String title = "发现新版本" + (versionName.length() > 0 ? " " + versionName : "");
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(desc)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DownFileHelper helper = new DownFileHelper(context, apkUrl, APK_NAME);
						helper.setisopenonend(true);
						helper.downfile();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
