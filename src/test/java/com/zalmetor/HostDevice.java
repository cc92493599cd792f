package com.zalmetor;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import com.google.android.gms.common.internal.ICertData;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (robolectric.properties names it as the application): what every device has and Robolectric
 * lacks, set before the app starts. A device id (Settings.Secure.ANDROID_ID), and the Play services and Play Store
 * apps, installed enabled and signed with the certificate the Play services library accepts (the library's own
 * data), so that its availability check finds them as on a device. The app itself runs unchanged.
 */
public class HostDevice extends ZalmeTorApplication {
	public static final String ANDROID_ID = "a1b2c3d4e5f60718";

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		Signature google = googleSignature();
		for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
			PackageInfo app = new PackageInfo();
			app.packageName = name;
			app.versionCode = 99999999;
			app.signatures = new Signature[] {google};
			app.applicationInfo = new ApplicationInfo();
			app.applicationInfo.packageName = name;
			app.applicationInfo.enabled = true;
			shadowOf(getPackageManager()).installPackage(app);
		}
		super.onCreate();
	}

	/** The first certificate of the library's list of Google certificates (com.google.android.gms.common.zzd.zzbg). */
	private static Signature googleSignature() {
		try {
			Field certs = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
			certs.setAccessible(true);
			ICertData first = (ICertData) ((Object[]) certs.get(null))[0];
			return new Signature((byte[]) ObjectWrapper.unwrap(first.getBytesWrapped()));
		} catch (Exception e) {
			throw new IllegalStateException("the Play services library's certificates", e);
		}
	}
}
