package com.lantenix.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.lantenix.lexiang.util.MessageThreadManager;
import com.lantenix.lexiang.util.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * Screen-on starts NotificationService; its timer's PrometheusThread starts
 * NewStartActivity between 07:00 and 23:00 once the interval since the last recorded start has passed.
 */
public class BackgroundTest extends AppTestBase {
	private final TimeZone zone = TimeZone.getDefault();
	private NotificationService service;

	@After
	public void restoreTheClock() {
		TimeZone.setDefault(zone);
		if (service != null) {
			service.timer.cancel();
		}
	}

	/** The phone's clock shows this hour now (its time zone is chosen so). */
	private static void clockShows(int hour) {
		int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
		offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
	}

	/** What the system does on screen-on: the receiver starts the service, which is created. */
	private NotificationService screenOn(Application app) {
		new StopBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
		return service;
	}

	/** One run of the service's minute timer, up to the end of the thread it starts. */
	private static void tick(NotificationService s) throws Exception {
		s.timerTask.run();
		Field poller = NotificationService.class.getDeclaredField("poller");
		poller.setAccessible(true);
		Field thread = MessageThreadManager.class.getDeclaredField("messageThread");
		thread.setAccessible(true);
		((Thread) thread.get(poller.get(s))).join(5000);
	}

	@Test
	public void screenOnStartsTheTimerThatStartsNewStartActivityOnceTheIntervalHasPassed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationService s = screenOn(app);
		clockShows(12);
		tick(s);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(NewStartActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		NewStartActivity started = Robolectric.buildActivity(NewStartActivity.class, next).setup().get();
		long recorded = Long.parseLong(SystemUtils.getLastTime(app, "Prometheus"));
		assertTrue(System.currentTimeMillis() - recorded < 10000);
		advance(22000);
		assertTrue(started.isFinishing());

		tick(s); // right after a start: too soon
		assertNull(shadowOf(app).getNextStartedActivity());

		SQLiteDatabase db = app.openOrCreateDatabase("userdb", 0, null);
		db.execSQL("update Prometheus set lasttime = ?", new Object[] { String.valueOf(recorded - 43200 * 1000L) });
		db.close();
		tick(s); // the interval has passed since the recorded start
		assertEquals(NewStartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void atNightTheTimerStartsNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationService s = screenOn(app);
		clockShows(3);
		tick(s);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
