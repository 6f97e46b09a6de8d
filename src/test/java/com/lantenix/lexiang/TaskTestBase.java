package com.lantenix.lexiang;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ScrollView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;

import backend.OrderRec;
import backend.Store;
import backend.TaskRec;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the task tests: tasks and orders in the backend, the task page's bridge. */
abstract class TaskTestBase extends AppTestBase {

	/** A running task of the seed publisher (uid 1), newest of all. */
	protected TaskRec addTask(String name, String type, String... tags) {
		Store s = backend.store();
		synchronized (s) {
			TaskRec t = new TaskRec();
			t.uid = 1;
			t.name = name;
			t.type = type;
			t.info = name;
			t.price = BigDecimal.valueOf(5);
			t.count = 10;
			t.shareLink = "https://www.example.com/t/" + name.hashCode();
			t.tags.addAll(Arrays.asList(tags));
			t.releaseTime = s.now() + s.tasks.size();
			return s.tasks.add(t);
		}
	}

	/** An order of uid for task tid, with this status. */
	protected OrderRec addOrder(int uid, int tid, String status) {
		Store s = backend.store();
		synchronized (s) {
			OrderRec o = new OrderRec();
			o.uid = uid;
			o.tid = tid;
			o.status = status;
			o.joinTime = s.now();
			return s.orders.add(o);
		}
	}

	protected Intent taskIntent(Class<? extends Activity> cls, String tid, String type) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("taskid", tid)
				.putExtra("tasktype", type).putExtra("channel", "1");
	}

	/** The object the task page reaches as window.chudian. */
	protected static Object bridge(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.browser)).getJavascriptInterface("chudian");
	}

	/** Calls a bridge method as the page's script would. */
	protected static Object call(Object bridge, String method, Object... args) {
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(bridge, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no bridge method " + method);
	}

	/** Calls a bridge method from another thread, as the page's script does, and rethrows what it threw. */
	protected static void callFromScript(Object bridge, String method, Object... args) throws Exception {
		Throwable[] thrown = new Throwable[1];
		Thread script = new Thread(() -> {
			try {
				call(bridge, method, args);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		script.start();
		script.join();
		if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
	}

	/** Scrolls to the end of the scroll view's content (the screens then ask for the next page). */
	protected void scrollToBottom(ScrollView v) {
		advance(100);
		v.scrollTo(0, v.getChildAt(0).getHeight());
	}
}
