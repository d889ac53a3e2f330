/*
 * Toggles the 声音 button and checks two-way audio. Microphone samples must reach the device as talk
 * lines, and the camera's audio must land in PlayVideo's ring of decoded frames.
 */
package com.melvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Two-way audio on 声音. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SoundTest extends Steps {

	static int loudest(short[] frame) {
		int max = 0;
		for (short s : frame) {
			max = Math.max(max, Math.abs(s));
		}
		return max;
	}

	@Test
	public void soundPlaysTheCameraAndSendsTheMicrophone() throws Exception {
		PlayVideo p = play(15531, "Gate", "Hall", "Yard", "Door");
		LiveControlsTest.settled(p);
		Button sound = p.findViewById(R.id.begin);
		// With no quadrant enlarged, the button does nothing: the label stays the same and
		// ulawRunning stays false.
		touch(sound);
		assertEquals("声音", sound.getText().toString());
		assertFalse(PlayVideo.ulawRunning);

		LiveControlsTest.doubleTap(p, 250, 50);
		int received = ChildVView.iCount;
		int played = PlayVideo.playpos;
		touch(sound);
		assertEquals("停止", sound.getText().toString());
		LiveControlsTest.awaitLine("dvr: talk camera 2: 1024 samples");
		waitUntil("audio played", 5000, () -> ChildVView.iCount > received + 2 && PlayVideo.playpos != played);
		assertEquals(800, PlayVideo.Len);
		// (recvpos + 19) % 20 is the slot just before recvpos in the 20-frame ring, that is, the
		// latest frame received; its peak must lie between 7000 and 8500.
		int tone = loudest(PlayVideo.audio[(PlayVideo.recvpos + 19) % 20]);
		assertTrue(tone > 7000 && tone < 8500);

		touch(sound);
		assertEquals("声音", sound.getText().toString());
		// The first wait lets sends already in flight finish; the log is then cleared and must
		// stay free of talk lines for 600 ms.
		Thread.sleep(500);
		dvrLog.setLength(0);
		Thread.sleep(600);
		assertFalse(dvrLog.toString().contains("dvr: talk"));

		touch(sound);
		assertTrue(PlayVideo.ulawRunning);
		// Leaving the enlarged view stops the talk and resets the label.
		LiveControlsTest.doubleTap(p, 250, 50);
		assertFalse(PlayVideo.ulawRunning);
		assertEquals("声音", sound.getText().toString());
	}
}
