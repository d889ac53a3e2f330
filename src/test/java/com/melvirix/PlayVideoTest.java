/*
 * Opens the live view against a device with named channels and waits until quadrants are playing,
 * meaning getGetParam() and mbDraw are both true. Checks each quadrant's channel, the stream it
 * opens and its frame size and movement. Then checks leaving through the confirm dialog and the
 * closing of every stream. Further tests cover a channel the user may not view and a device that
 * disappears before its streams open.
 */
package com.melvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import standin.DvrStandIn;

/** The live view plays and decodes each channel's stream. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayVideoTest extends Steps {

	static ChildVView[] views(PlayVideo p) {
		return new ChildVView[] {p.cldView, p.cldView1, p.cldView2, p.cldView3};
	}

	static boolean playing(ChildVView v) {
		return v.getGetParam() && v.mbDraw;
	}

	static int pixel(ChildVView v) {
		Bitmap b = v.copyBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void eachQuadrantPlaysItsChannel() throws Exception {
		PlayVideo play = play(15511, "Gate", "Hall", "Yard", "Door");
		ChildVView[] v = views(play);
		waitUntil("pictures", 20000, () -> playing(v[0]) && playing(v[1]) && playing(v[2]) && playing(v[3]));
		for (int i = 0; i < 4; i++) {
			assertEquals(i + 1, v[i].getCameraID());
			// Quadrant i shows channel i+1, but the device numbers cameras from 0, and all four
			// quadrants open stream 1.
			assertTrue(dvrLog.toString().contains("dvr: stream open camera " + i + " stream 1"));
			assertEquals(DvrStandIn.SUB_WIDTH, v[i].copyBitmap().getWidth());
		}
		// Different centre pixels show that neighbouring quadrants each draw their own channel's
		// picture.
		assertFalse(pixel(v[0]) == pixel(v[1]));
		assertFalse(pixel(v[2]) == pixel(v[3]));
		Bitmap before = v[0].copyBitmap();
		Thread.sleep(500);
		// After 500 ms the frame must differ, so the picture keeps updating.
		assertFalse(before.sameAs(v[0].copyBitmap()));

		back(play);
		AlertDialog ask = dialog();
		// Confirming exit must return within 500 ms; the stream closes happen afterwards and are
		// awaited one by one.
		assertTrue(heldMs(() -> {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}) < 500);
		waitUntil("leave", 10000, play::isFinishing);
		assertEquals(NetVideo.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		for (int i = 0; i < 4; i++) {
			String close = "dvr: stream close camera " + i + " stream 1";
			waitUntil(close, 5000, () -> dvrLog.toString().contains(close));
		}
	}

	static void back(PlayVideo p) {
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void aChannelWithoutTheRightToViewIsLeftOut() throws Exception {
		// deny(1) withholds Hall, so two channels remain. cldView1 gets Yard under its device
		// number 3, and cldView2 stays empty at -1.
		dvr(15513, "Gate", "Hall", "Yard").deny(1);
		store(entry("108", "192.168.1.108", 15513));
		NetVideo list = connect();
		assertEquals(2, shadowOf(list).peekNextStartedActivity().getIntExtra(NetVideo.CAM_COUNT, -1));
		PlayVideo play = next(list, PlayVideo.class);
		assertEquals(3, play.cldView1.getCameraID());
		assertEquals("Yard", play.cldView1.getChannelName());
		assertEquals(-1, play.cldView2.getCameraID());
		waitUntil("channel 3", 10000, () -> playing(play.cldView1));
	}

	@Test
	public void aStreamThatCannotOpenShowsNoConnection() throws Exception {
		dvr(15512, "Gate", "Hall");
		store(entry("108", "192.168.1.108", 15512));
		NetVideo list = connect();
		// Closing the device after login but before PlayVideo starts makes the stream opens fail;
		// 2 is the istate this test expects for both quadrants.
		dvr.close();
		PlayVideo play = next(list, PlayVideo.class);
		waitUntil("no connection", 10000, () -> (int) ReflectionHelpers.getField(play.cldView, "istate") == 2
				&& (int) ReflectionHelpers.getField(play.cldView1, "istate") == 2);
		assertFalse(playing(play.cldView));
	}
}
