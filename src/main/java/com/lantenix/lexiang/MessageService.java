/*
 * Polls the server in the background for the stored user's unread-message count and unclaimed task
 * rewards, and posts a notification for each non-zero count. onCreate loads uid and scode from
 * MyApplication, checks once, then starts a thread that sleeps five minutes between checks until
 * onDestroy sets stopped. Each response resets both counts before parsing. The reward notification
 * opens MyTaskAwardActivity and the message notification opens MyNewsActivity.
 */
package com.lantenix.lexiang;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.model.MsgAndCode;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;
import com.lantenix.lexiang.commonlib.netconn.User;
import com.lantenix.lexiang.model.MsgInfoModel;
import com.lantenix.lexiang.usercontroler.MyTaskAwardActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息服务
 * 
 */
public class MessageService extends Service {

	private List<MsgInfoModel> messages;
	private int messageCount = 0;
	private int awardCount= 0;
	/**
	 * Volatile so the polling thread sees the write made by onDestroy.
	 */
	private volatile boolean stopped = false;
	
	private String uid = "";
	private String scode = "";
	
	private Intent homeIntent = null;
	private PendingIntent homePendingIntent = null;
	/**
	 * Fixed ids make each new notification replace the previous one of its kind instead of
	 * stacking.
	 */
	private int newMessageNotifyId = 1000;
	private int awardNotifyId = 1001;
	
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.notification = new Notification();
		this.notification.tickerText = "新消息";
		this.notification.defaults = Notification.DEFAULT_SOUND;
		this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		homeIntent = new Intent(this,HallActivity.class);
		// HallActivity PendingIntent with request code 0.
		homePendingIntent = PendingIntent.getActivity(this, 0, homeIntent, 0);
		
		this.notification.when = System.currentTimeMillis();
		UserInfoModel userModel = MyApplication.getInstance().loadUserInfo();
		uid = userModel.getuid();
		scode = userModel.getScode();
		
		checkMessages();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Empty credentials end the loop, so no polling happens for a user without a
				// stored session. stopped is only checked after each sleep, so one more check can
				// run after destroy.
				while(!stopped && !uid.equals("") && !scode.equals("")) {
					try {
						// 300000 ms is a five-minute interval. An interrupt only prints and the
						// check still runs.
						Thread.sleep(300000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					checkMessages();
				}
			}
		}).start();
	}
	
	private void checkMessages() {
		if(!uid.equals("") && !scode.equals("")) {
			Map params = new HashMap();
			params.put("uid", uid);
			params.put("scode", scode);
			User.getMessageCount(params, new HttpHelper.HttpStatusListener() {
				@Override
				public void success(String model) {
					// Resetting first means an error code or missing keys leaves both counts at 0,
					// and nothing is posted.
					MessageService.this.messageCount = 0;
					MessageService.this.awardCount = 0;
					System.out.println(model+"MessageService");
					MsgAndCode msg = MsgAndCode.StringToModel(model);
					if(msg.getcode() == 0) {
						String items = msg.getitems();
						try {
							JSONObject obj = new JSONObject(items);
							if(obj.has("count")) {
								messageCount = Integer.parseInt(obj.getString("count"));
							}
							if(obj.has("messagelist")) {
								String messageList = obj.getString("messagelist");
								Gson gson = new Gson();
								MessageService.this.messages = gson.fromJson(messageList, new TypeToken<List<MsgInfoModel>>(){}.getType());
							}
							if(obj.has("awardcount")) {
								awardCount = Integer.parseInt(obj.getString("awardcount"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
						// Both notifications can be posted from a single response when both counts
						// are positive.
						if(awardCount>0){
							Resources res = getResources();
							Notification.Builder builder = new Notification.Builder(MessageService.this);
							builder.setContentInfo("您有"+String.valueOf(awardCount)+"个任务收益未领取");
							builder.setContentText("您有"+String.valueOf(awardCount)+"个任务收益未领取");
							builder.setContentTitle("曝光收益通知");
							builder.setSmallIcon(R.drawable.logo_icon28);
							builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.logo_icon76));
							builder.setTicker("曝光收益通知");
							builder.setDefaults(Notification.DEFAULT_SOUND);
							builder.setAutoCancel(true);
							builder.setWhen(System.currentTimeMillis());
							Intent intnet = new Intent(MessageService.this, MyTaskAwardActivity.class);
							PendingIntent intent = PendingIntent.getActivity(MessageService.this, 0, intnet,
							PendingIntent.FLAG_UPDATE_CURRENT);
							builder.setContentIntent(intent);
								Notification notification = builder.build();
								notificationManager.notify(awardNotifyId, notification);
						}
						if(messageCount > 0) {
							Resources res = getResources();
							Notification.Builder builder = new Notification.Builder(MessageService.this);
							builder.setContentInfo("您有"+String.valueOf(messageCount)+"条新消息");
							builder.setContentText("您有"+String.valueOf(messageCount)+"条新消息");
							builder.setContentTitle("曝光新消息");
							builder.setSmallIcon(R.drawable.logo_icon28);
							builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.logo_icon76));
							builder.setTicker("曝光新消息");
							builder.setDefaults(Notification.DEFAULT_SOUND);
							builder.setAutoCancel(true);
							builder.setWhen(System.currentTimeMillis());
							Intent intnet = new Intent(MessageService.this, MyNewsActivity.class);
							// Tells MyNewsActivity to open on the system-message type.
							intnet.putExtra("msgtype", "system");
							PendingIntent intent = PendingIntent.getActivity(MessageService.this, 0, intnet,
							PendingIntent.FLAG_UPDATE_CURRENT);
							builder.setContentIntent(intent);
								Notification notification = builder.build();
								notificationManager.notify(newMessageNotifyId, notification);
						}	
				}
				@Override
				public void failed(String message) {
					
				}
			});
			
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.messageCount = 0;
		// Ends the polling loop once the current sleep finishes.
		this.stopped = true;
		Log.v("CountService", "on destroy");
	}
	
}
