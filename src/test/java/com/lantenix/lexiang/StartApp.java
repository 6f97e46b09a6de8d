package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): the backend stand-in and the app under Robolectric from its launcher,
 * WelcomeNewActivity, on a first start; prints what each screen holds on the way into the hall.
 * Not a test: surefire runs it only when asked by name (-Dtest=StartApp).
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		Activity welcome = Robolectric.buildActivity(WelcomeNewActivity.class).setup().get();
		waitUntil(() -> true);
		System.out.println(dump(welcome));
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewpager);
		if (guide != null && guide.getAdapter() != null) {
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			waitUntil(() -> true);
			System.out.println(dump(welcome));
			welcome.findViewById(R.id.enter_button).performClick();
		}
		Intent next = waitForStart(welcome);
		Activity hall = Robolectric.buildActivity(HallActivity.class, next).setup().get();
		waitUntil(() -> true);
		advance(1000);
		System.out.println(dump(hall));
	}
}
