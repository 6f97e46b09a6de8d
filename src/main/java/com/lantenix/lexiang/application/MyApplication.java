/*
 * Application-wide singleton that sets up shared libraries at start and holds session state for
 * the app. onCreate publishes the instance through getInstance, then initializes two common
 * modules, the map SDK and the image loader, in that order. User info is kept in a cached field
 * backed by storage; the set, load and clear methods each read or write it through a fresh
 * UserInfoDao. The values map and the location live only in memory and are lost when the process
 * ends. getDaemonConfigurations gives the daemon base class two process, service and receiver
 * pairings.
 */
package com.lantenix.lexiang.application;

import android.app.NotificationManager;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.lantenix.lexiang.MessageService;
import com.lantenix.lexiang.NotificationService;
import com.lantenix.lexiang.StartBroadcastReceiver;
import com.lantenix.lexiang.StopBroadcastReceiver;
import com.lantenix.lexiang.commonlib.ClApplication;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.database.UserInfoDao;
import com.marswin89.marsdaemon.DaemonApplication;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;

public class MyApplication extends DaemonApplication {

	private static MyApplication instance;
	private UserInfoModel userInfo;
	private NotificationManager notificationManager;
	private LatLng location;
	private HashMap<String, String> values = new HashMap<String, String>();
	
	/**
	 * Configures the global ImageLoader singleton, so it has to run before any image is requested;
	 * onCreate calls it for that reason. Images are decoded at most 480x800 into a 2 MB
	 * frequency-limited memory cache. They are fetched by three lowered-priority threads with a 5
	 * s connect and 30 s read timeout, and stored in an unlimited disk cache with MD5 file names
	 * under the app's own cache directory. LIFO order runs the most recently queued request first.
	 */
	public static void initImageLoader(Context context) {

		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"chuxiang/Cache");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)).build();
		ImageLoader.getInstance().init(config); // Do it on Application start

	}

	/**
	 * Returns null until onCreate has run, because the field is only set there.
	 */
	public static MyApplication getInstance() {
		return instance;
	}
	
	public LatLng getLocation() {
		return location;
	}
	
	

	@Override
	protected DaemonConfigurations getDaemonConfigurations() {
		// Every callback is empty, so daemon lifecycle events cause no app-side action.
		DaemonConfigurations.DaemonListener listener = new NoOpDaemonListener();
        // NotificationService is paired with StartBroadcastReceiver in the ":process1" process,
        // and MessageService with StopBroadcastReceiver in ":process2". Each is identified by its
        // canonical class name.
        DaemonConfigurations.DaemonConfiguration persistentConfig = new DaemonConfigurations.DaemonConfiguration(
                "com.lantenix.lexiang:process1",
                NotificationService.class.getCanonicalName(),
                StartBroadcastReceiver.class.getCanonicalName());

        DaemonConfigurations.DaemonConfiguration assistantConfig = new DaemonConfigurations.DaemonConfiguration(
                "com.lantenix.lexiang:process2",
                MessageService.class.getCanonicalName(),
                StopBroadcastReceiver.class.getCanonicalName());
        return new DaemonConfigurations(persistentConfig, assistantConfig, listener);
	}

	class NoOpDaemonListener implements DaemonConfigurations.DaemonListener {
        @Override
        public void onWatchDaemonDaed() {
        }

        @Override
        public void onPersistentStart(Context context) {
        }

        @Override
        public void onDaemonAssistantStart(Context context) {
        }
    }

	
	/**
	 * Returns null for any key never stored with putValue.
	 */
	public String getValue(String name){
		return values.get(name);
	}
	
	
	
	public void setLocation(LatLng location) {
		this.location = location;
	}



	/**
	 * Updates the cached model and also persists it, so a later loadUserInfo returns this user.
	 */
	public void setUserInfo(UserInfoModel user) {
		this.userInfo = user;
		UserInfoDao userDao = new UserInfoDao(this);
		userDao.saveUser(userInfo);
	}
	
	public void putValue(String key, String value){
		values.put(key, value);
	}
	
	
	/**
	 * Writes only to storage; the cached userInfo stays as it was until loadUserInfo reloads it.
	 */
	public void saveUserInfo(String sessionId, String answer, String chixiangSign, String loginTime){
		UserInfoDao userDao = new UserInfoDao(this);
		userDao.updateUser(sessionId, answer, chixiangSign, loginTime);
	}

	
	/**
	 * Replaces the cache with an empty model rather than null, so readers get an empty object, and
	 * it deletes the stored users as well. resetUserInfo performs the same two steps.
	 */
	public void clearUserInfo() {
		userInfo = new UserInfoModel();
		
		UserInfoDao userDao = new UserInfoDao(this);
		userDao.clearUsers();
	}
	
	public void resetUserInfo(){
		userInfo = new UserInfoModel();
		
		UserInfoDao userDao = new UserInfoDao(this);
		userDao.clearUsers();
	}

	/**
	 * Overwrites the cached model with whatever the DAO returns.
	 */
	public UserInfoModel loadUserInfo() {
		UserInfoDao userDao = new UserInfoDao(this);
		userInfo = userDao.loadUser();
		return userInfo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the other initializers run, so getInstance is already non-null while they
		// execute.
		instance = this;
		
		ClApplication.init(this);

		com.lantenix.lexiang.scenes.MyApplication.init(this);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		SDKInitializer.initialize(getApplicationContext());
		
		initImageLoader(this);
	}

}
