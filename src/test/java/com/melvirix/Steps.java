package com.melvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does: touches, typing, dialogs, the screens that follow. */
abstract class Steps {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
		idle();
	}

	static void touch(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static AlertDialog dialog() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static void waitUntil(String what, long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			idle();
			Thread.sleep(50);
		}
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores entries {name, address, port, user, password} as the list keeps them. */
	static void store(String[]... entries) throws Exception {
		FileLogMsg f = new FileLogMsg();
		for (String[] e : entries) {
			f.Logmsg[f.DvrCount++] = new LogMsg(e[0], e[1], Short.parseShort(e[2]), e[3], e[4]);
		}
		try (ObjectOutputStream out = new ObjectOutputStream(app().openFileOutput("dvrlog.dat", 0))) {
			out.writeObject(f);
		}
	}

	static FileLogMsg stored() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(app().openFileInput("dvrlog.dat"))) {
			return (FileLogMsg) in.readObject();
		}
	}

	static String[] entry(String name, String address, int port) {
		return new String[] {name, address, Integer.toString(port), "admin", "admin"};
	}
}
