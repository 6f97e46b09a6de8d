/*
 * Shows an image downloaded for the card id passed in the intent and lets the user save it to the
 * gallery or close the screen. onCreate appends the card id to the URL, shows the loading dialog
 * and starts downloadTask on a new thread. That thread decodes the stream into cardBitmap and
 * sends an empty message to handler, which sets the image on the UI thread and hides the dialog.
 * An IOException instead toasts its message and hides the dialog through runOnUiThread. onStop
 * dismisses the dialog.
 */
package com.lantenix.lexiang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.dialog.LoadingDialog2;
import com.lantenix.lexiang.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageShow extends Activity implements View.OnClickListener
{

	/**
	 * Written by the download thread and read on the UI thread; null until the download ends, and
	 * also when the stream does not decode.
	 */
	private Bitmap cardBitmap;
	private ImageView imageView;
	private Button saveButton;
	private Button closeButton;
	private LoadingDialog2 loadingDialog;
	
	private String cardId;
	private String userId;
	private String scanCode;

	/**
	 * The base comes from HttpHelper.theurlnew; onCreate appends the cardid query before the
	 * thread reads it.
	 */
	private String url = HttpHelper.theurlnew+"/task/info/getscratchcardpng";
	private Context context;
	Runnable downloadTask = new Runnable()
	{

		@Override
		public void run()
		{
			try
			{
				URL myFileUrl = new URL(url);
				URLConnection conn = myFileUrl.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 3;
				Bitmap bmp = BitmapFactory.decodeStream(is);
				is.close();
				cardBitmap = bmp;
				// The message carries only an empty bundle; its arrival is the signal, and the
				// bitmap itself is read from cardBitmap.
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				msg.setData(b);
				handler.sendMessage(msg);
			}
			catch (IOException e)
			{
				final String error = e.getMessage();
				// Toasts and the dialog must be touched on the UI thread, not on this worker
				// thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
						if (loadingDialog != null)
							loadingDialog.hide();
					}
				});
			}
		}
	};
	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and may
	 * update imageView.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			imageView.setImageBitmap(cardBitmap);
			if (loadingDialog != null)
				loadingDialog.hide();
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn1:
				try
				{
					// cardBitmap may still be null here if the download failed or is running; any
					// exception is only printed and no toast shows.
					SystemUtils.saveBitmapToGallery(context, cardBitmap);
					Toast.makeText(context, "下载完成，可分享到微信/微博/QQ",
							Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.btn2:// 关闭窗口
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context=ImageShow.this;
		setContentView(R.layout.activity_image_show);

		Intent i=getIntent();
		// cardid is read as an int extra and turned into text, with "0" when it is absent; an
		// extra of 57 gives "?cardid=57".
		cardId = i.hasExtra("cardid")?String.valueOf(i.getIntExtra("cardid", 0)):"0";
		userId = i.hasExtra("uid")?i.getStringExtra("uid"):"";
		scanCode = i.hasExtra("scode")?i.getStringExtra("scode"):"";
		// Must run before the thread starts, because downloadTask reads url.
		url += "?cardid="+cardId;
		
		imageView = (ImageView) findViewById(R.id.showimage);
		saveButton = (Button) findViewById(R.id.btn1);
		closeButton = (Button) findViewById(R.id.btn2);
		saveButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		loadingDialog = new LoadingDialog2(context);
		loadingDialog.show();
		// Network work runs off the main thread; results come back through handler.
		new Thread(downloadTask).start();
	}
	@Override
	public void onStop()
	{
		super.onStop();
		if (loadingDialog != null) loadingDialog.dismiss();
	}
}
