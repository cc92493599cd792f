package com.zalmetor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The start (README): does the host's part as Android does. Resolves the manifest's LAUNCHER intent through the
 * package manager, starts that activity with its Application, lets the answers arrive, then writes the window's
 * visible texts and a PNG of it to target/start/. Run through stubs/run.sh, which starts the stand-ins first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		ResolveInfo info = found.get(0);
		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity activity = Screens.start(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher);
		Screens.idle(Long.getLong("start.idle.millis", 5000));

		File out = new File("target/start");
		out.mkdirs();
		Files.write(new File(out, "screen.txt").toPath(),
				String.join("\n", Screens.texts(activity)).concat("\n").getBytes(StandardCharsets.UTF_8));
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (OutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Started " + info.activityInfo.name + "; it shows:\n" + String.join("\n", Screens.texts(activity)));
	}
}
