/*
 * Launches whatever activity the manifest marks as launcher, with a device on port 5500 carrying
 * admin/admin and four channels, a media provider and mounted storage. It then draws the
 * activity's window into a PNG under target/screens and prints the path. The activity is found by
 * asking the package manager for MAIN/LAUNCHER within the app's own package, so no class name is
 * fixed here.
 */
package com.melvirix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import standin.DvrStandIn;
import standin.MediaStoreStandIn;

/** The host's part: launches the manifest's launcher activity and saves a screenshot of it. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		System.setProperty("dvr.host", "127.0.0.1");
		DvrStandIn dvr = new DvrStandIn(5500, "admin", "admin", "Gate", "Hall", "Yard", "Door").start();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		View window = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File file = new File("target/screens/NetVideo.png");
		// Creates target/screens if it is absent; PNG is lossless, so the quality of 100 has no
		// effect.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
		dvr.close();
	}
}
