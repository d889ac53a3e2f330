/*
 * Drives the app under Robolectric the way a user would: it starts a local DvrStandIn device,
 * writes the saved device list file, opens NetVideo, touches Connect, waits for the progress
 * dialog to close, and follows each started intent to the next activity. While the device runs,
 * System.out is copied into dvrLog so tests can check the lines the device prints. leave() runs
 * after every test, restores System.out and closes the device. Touches and waits idle the main
 * looper so that work posted to it runs before the next step.
 */
package com.melvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.ObjectOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.DvrStandIn;

/** What a user does: touches, typing, dialogs, the screens that follow. */
abstract class Steps {
	/**
	 * Holds only the output written since the last dvr() call. It is a StringBuffer because
	 * DvrStandIn's client threads print at the same time as the test thread.
	 */
	static final StringBuffer dvrLog = new StringBuffer();
	/**
	 * Captured once at class load, so leave() can always restore the original stream.
	 */
	static final PrintStream console = System.out;
	DvrStandIn dvr;

	/** A DVR stand-in on this machine, reached through the setting dvr.host; its lines kept. */
	DvrStandIn dvr(int port, String... channels) throws Exception {
		System.setProperty("dvr.host", "127.0.0.1");
		// Each byte is cast straight to a char, so only single-byte characters arrive in dvrLog
		// intact.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				dvrLog.append((char) b);
			}
		}, true));
		dvrLog.setLength(0);
		return dvr = new DvrStandIn(port, "admin", "admin", channels).start();
	}

	@After
	public void leave() throws Exception {
		PlayVideo.stop = true;
		PlayVideo.ulawRunning = false;
		// The 300 ms pause comes after setting PlayVideo's static flags and before output is
		// restored and the device is closed.
		Thread.sleep(300);
		System.setOut(console);
		if (dvr != null) {
			// This stops the device's accept loop and closes its open client sockets.
			dvr.close();
		}
	}

	static NetVideo open() {
		return Robolectric.buildActivity(NetVideo.class).setup().get();
	}

	/** Touches Connect on the list's selected entry and waits for the answer. */
	static NetVideo connect() throws Exception {
		NetVideo list = open();
		touch(list.findViewById(R.id.connect));
		// This is the dialog shown by the touch. The wait ends when it is no longer showing, or
		// fails after 10 s.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil("connect", 10000, () -> !progress.isShowing());
		// The pause and the extra idle let results that arrive after the dialog closes get posted
		// and run.
		Thread.sleep(200);
		idle();
		return list;
	}

	/** Connects to a stand-in with the given channels and opens the live view it starts. */
	PlayVideo play(int port, String... channels) throws Exception {
		dvr(port, channels);
		store(entry("108", "192.168.1.108", port));
		// next() fails unless the activity started by the connect is PlayVideo.
		return next(connect(), PlayVideo.class);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// The event is at (1,1) with no meta state, and the looper is idled after each action.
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

	/** Runs a user's step; returns how long it held the screen, in ms. */
	static long heldMs(Runnable step) {
		// This is wall-clock time, so it includes any looper idling the step does.
		long t = System.currentTimeMillis();
		step.run();
		return System.currentTimeMillis() - t;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		idle();
		// Robolectric removes the intent from the queue, so each call takes the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	static AlertDialog dialog() {
		idle();
		// This may be an older dialog if the step showed none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static void waitUntil(String what, long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			// The check runs before each poll. With 10000 ms and 50 ms sleeps that is about 200
			// polls before the assert fails.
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
			// DvrCount is both the next free index and the count. The port goes through
			// Short.parseShort, so a port above 32767 throws NumberFormatException.
			f.Logmsg[f.DvrCount++] = new LogMsg(e[0], e[1], Short.parseShort(e[2]), e[3], e[4]);
		}
		// Mode 0 is MODE_PRIVATE, so the file is replaced rather than appended to.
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
		// These user and password values match those that dvr() gives DvrStandIn, so the login
		// succeeds.
		return new String[] {name, address, Integer.toString(port), "admin", "admin"};
	}
}
