package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lantenix.lexiang.commonlib.activity.toolsActivity;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Map;

import backend.UserRec;

/** Steps shared by the user screens' tests: moving between the user screens as the app joins them. */
abstract class UserScreenTestBase extends AppTestBase {

	/**
	 * As in a freshly started app, toolsActivity.validatelogin's session holds nothing yet; its
	 * static map would otherwise still hold the name an earlier test's user was given.
	 */
	@Before
	public void freshSession() {
		session().clear();
	}

	/** The "我" tab of the hall, shown once its /user/info answer has put the user's name on it. */
	protected HallActivity userTab(UserRec user) {
		HallActivity hall = start(HallActivity.class);
		hall.getMainTabHost().getTabWidget().getChildTabViewAt(4).performClick();
		waitUntil(() -> hall.findViewById(R.id.user_name) != null
				&& user.uname.equals(text(hall, R.id.user_name).getText().toString()));
		return hall;
	}

	/** A freshly registered user (no face, hobbies or verified mobile), logged in. */
	protected UserRec newUser(String uname) {
		UserRec u = new UserRec();
		u.uname = uname;
		u.scode = "h4bscode" + uname.length();
		synchronized (backend.store()) {
			backend.store().users.add(u);
		}
		return loginAs(u.id);
	}

	/** Clicks the view and returns the intent of the screen of class cls that it started. */
	protected Intent started(Activity from, int viewId, Class<? extends Activity> cls) {
		from.findViewById(viewId).performClick();
		Intent intent = waitForStart(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks the view and starts the screen it opened. */
	protected <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		return start(cls, started(from, viewId, cls));
	}

	/** Hands the finished screen's result to the screen that started it for a result. */
	protected void returnResult(Activity caller, Activity finished) {
		assertEquals(true, finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	protected void waitForSessionName() {
		Map<?, ?> session = session();
		waitUntil(() -> session.get("uname") != null);
	}

	private static Map<?, ?> session() {
		try {
			Field f = toolsActivity.class.getDeclaredField("result");
			f.setAccessible(true);
			return (Map<?, ?>) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
