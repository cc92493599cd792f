package com.zalmetor;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: lets answers from the stand-ins arrive, and reads what a screen shows. */
public final class Screens {
	private Screens() {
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
