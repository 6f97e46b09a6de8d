package com.lantenix.lexiang.commonlib.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads local pictures one after another through Task.UploadPic and hands the listener the
 * list of their URLs, in the order of the paths. execute takes the list of file paths (every list
 * passed is uploaded, in turn). The files are checked off the main thread; the uploads then run
 * in sequence and the listener is called on the main thread: onSuccess with a List<String> (empty
 * when there was nothing to upload), or onFailed once, at the first file that is missing or that
 * the server does not take.
 */
public class UploadPictureTask extends AsyncTask<List<String>, Void, List<File>> {

	private static final String TAG = "UploadPictureTask";

	public interface OnTaskListener {
		void onSuccess(Object result);

		void onFailed();
	}

	private final OnTaskListener listener;
	private final List<String> urls = new ArrayList<String>();

	public UploadPictureTask(Context context, OnTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected List<File> doInBackground(List<String>... lists) {
		List<File> files = new ArrayList<File>();
		if (lists == null) {
			return files;
		}
		for (List<String> paths : lists) {
			if (paths == null) {
				continue;
			}
			for (String path : paths) {
				File file = path == null ? null : new File(path);
				if (file == null || !file.isFile()) {
					Log.e(TAG, "missing picture: " + path);
					return null;
				}
				files.add(file);
			}
		}
		return files;
	}

	@Override
	protected void onPostExecute(List<File> files) {
		if (files == null) {
			fail();
			return;
		}
		uploadNext(files, 0);
	}

	private void uploadNext(final List<File> files, final int index) {
		if (index >= files.size()) {
			if (listener != null) {
				listener.onSuccess(urls);
			}
			return;
		}
		Task.UploadPic(files.get(index), new HttpHelper.HttpStatusListener() {
			@Override
			public void success(String result) {
				MsgAndCode answer = MsgAndCode.StringToModel(result);
				String url = answer.getitems();
				if (answer.getcode() != 0 || url == null || url.equals("")) {
					Log.e(TAG, "upload refused: " + result);
					fail();
					return;
				}
				urls.add(url);
				uploadNext(files, index + 1);
			}

			@Override
			public void failed(String msg) {
				Log.e(TAG, "upload failed: " + msg);
				fail();
			}
		});
	}

	private void fail() {
		if (listener != null) {
			listener.onFailed();
		}
	}
}
