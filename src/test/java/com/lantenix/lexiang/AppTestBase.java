package com.lantenix.lexiang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantenix.lexiang.application.MyApplication;
import com.lantenix.lexiang.commonlib.model.UserInfoModel;
import com.lantenix.lexiang.commonlib.netconn.HttpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.UserRec;

/**
 * Runs each test against a fresh backend stand-in on a free port, with the app's base URL pointed
 * at it and the permissions the app asks for granted, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public abstract class AppTestBase {
	protected Backend backend;

	static {
		// Android's URLConnection.getContent() hands back the stream of an image; the JDK's hands back
		// an AWT image source. Make the JVM answer as Android does (ImageLoader2 reads images so).
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySetByAnotherSandbox) {
			// one factory per JVM is enough
		}
	}

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		System.setProperty("lexiang.server", backend.url());
		HttpHelper.theurlnew = backend.url();
		HttpHelper.theurl = backend.url();
		// A phone has its shared storage mounted; the app keeps its pictures and caches there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
				.requestedPermissions);
	}

	@After
	public void stopBackend() {
		System.clearProperty("lexiang.lat");
		System.clearProperty("lexiang.lng");
		System.clearProperty("lexiang.city");
		if (!backend.missing().isEmpty()) {
			System.out.println("backend paths not served: " + backend.missing());
		}
		backend.stop();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 30 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app's clock run on (timers, delayed messages). */
	protected void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** The next activity the given one started, waiting for it. */
	protected Intent waitForStart(final Activity from) {
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	protected String waitForToast() {
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Stores the seed user with this uid in the app as if they had logged in. */
	protected UserRec loginAs(int uid) {
		UserRec rec = backend.store().users.get(uid);
		UserInfoModel user = new UserInfoModel();
		user.setuid(String.valueOf(rec.id));
		user.setScode(rec.scode);
		user.setMtype(rec.mtype);
		user.setUname(rec.uname);
		MyApplication.getInstance().setUserInfo(user);
		return rec;
	}

	/** The fix that the location stand-in gives from now on (cleared after each test). */
	protected static void locateAt(String lat, String lng, String city) {
		System.setProperty("lexiang.lat", lat);
		System.setProperty("lexiang.lng", lng);
		System.setProperty("lexiang.city", city);
	}

	/** Location not yet allowed, as on a first start. */
	protected static void denyLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** Answers the permission prompt that the activity opened: everything allowed, or everything refused. */
	protected static void answerPrompt(Activity a, boolean allow) {
		Intent prompt;
		do {
			prompt = shadowOf(a).getNextStartedActivityForResult().intent;
		} while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.getAction()));
		String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[names.length];
		if (allow) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		} else {
			Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		}
		shadowOf(a).receiveResult(prompt, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	protected static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** The text of the TextView with this id under the given row or view. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows the list's adapter holds (-1 before it has one). */
	protected static int rows(AdapterView<?> list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	protected static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Clicks the view and returns the next toast the app shows. */
	protected String clickForToast(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return waitForToast();
	}

	/** The visible button of the latest dialog that carries this text. */
	/** Presses the positive button of the latest AlertDialog. */
	protected static void confirmAlert() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	protected static Button dialogButton(String label) {
		Button b = findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		if (b == null) {
			throw new AssertionError("no button " + label);
		}
		return b;
	}

	private static Button findButton(View v, String label) {
		if (v instanceof Button && label.contentEquals(((Button) v).getText()) && v.getVisibility() == View.VISIBLE) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** The visible views of the window, one per line, with their ids and texts. */
	protected static String dump(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append('\n');
		dump(a.getWindow().getDecorView(), 1, sb);
		return sb.toString();
	}

	private static void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				id = "";
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth + 1, sb);
			}
		}
	}
}
