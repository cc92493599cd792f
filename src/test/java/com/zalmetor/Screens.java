package com.zalmetor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: lets answers from the stand-ins arrive, and reads what a screen shows. */
public final class Screens {
	/** The controller of the activity of each class started last. */
	private static final Map<Class<?>, ActivityController<?>> controllers = new HashMap<>();

	private Screens() {
	}

	/**
	 * Starts an activity as the system does: the task list shows it on top (as getRunningTasks does on a
	 * device), then it is created, started and resumed.
	 */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, type);
		task.baseActivity = task.topActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		intent.setComponent(task.topActivity);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(type, controller);
		return controller.get();
	}

	/** Makes a started activity again as a rotation does: its state saved, it destroyed, a new one made from that state. */
	public static Activity recreate(Activity activity) {
		ActivityController<?> controller = controllers.get(activity.getClass());
		if (controller == null || controller.get() != activity) {
			throw new AssertionError(activity.getClass().getSimpleName() + " was not the last of its class started");
		}
		return controller.recreate().get();
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity was started from " + from.getClass().getSimpleName());
		}
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits for this test's app's own connected MQTT client, so that screens started next subscribe on it: no
	 * connect thread of an app is left (an earlier test's app could still close and replace the client), and the
	 * client that stands is connected.
	 */
	public static MqttClient awaitBroker() {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			MqttClient client = ZalmeTorApplication.client;
			if (!connecting() && client != null && client.isConnected()) {
				return client;
			}
			idle(50);
		}
		throw new AssertionError("the app's MQTT client did not connect");
	}

	/** True while a thread runs ZalmeTorApplication's connect (its Runnable). */
	private static boolean connecting() {
		String runnable = ZalmeTorApplication.class.getName() + "$";
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(runnable) && frame.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Taps a button, then again quickly before any answer comes, which a button takes only while it is enabled. */
	public static void tapTwice(View button) {
		button.performClick();
		if (button.isEnabled()) {
			button.performClick();
		}
	}

	/** Runs the main looper for about the given time, so that network answers posted to it are handled. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the screen shows the text, or the time is up; answers whether it shows. */
	public static boolean waitForText(Activity activity, String text, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			idle(50);
			if (texts(activity).stream().anyMatch(t -> t.contains(text))) {
				return true;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** The texts of every shown TextView in the activity's window, in view order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
