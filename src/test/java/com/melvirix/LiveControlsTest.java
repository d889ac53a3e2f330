/*
 * Drives PlayVideo in landscape with synthetic touches and popup-menu picks, then checks which
 * channels the quadrants show, which quadrant is enlarged, the toasts, the button bar and what the
 * device logs for streams and PTZ. Each gesture dispatches MotionEvents to the activity and then
 * calls idle() so queued work runs. settled() waits for the start task before the next action,
 * because a gesture during that task only earns a busy toast. Touch points map to quadrants:
 * (50,50) is cldView, (250,50) is cldView1 and (250,250) is cldView3.
 */
package com.melvirix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.DvrStandIn;

/** The live view's controls, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LiveControlsTest extends Steps {
	/**
	 * Eight channels make two pages of four, so paging and the 前四路/后四路 entries have somewhere to
	 * move.
	 */
	static final String[] EIGHT = {"C1", "C2", "C3", "C4", "C5", "C6", "C7", "C8"};

	static void event(PlayVideo p, long down, long at, int action, float x, float y) {
		p.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	/**
	 * Two down/up pairs 150 ms apart at one point fall inside the double-tap timeout, so they
	 * register as a double tap rather than two single taps.
	 */
	static void doubleTap(PlayVideo p, float x, float y) {
		long t = SystemClock.uptimeMillis();
		event(p, t, t, MotionEvent.ACTION_DOWN, x, y);
		event(p, t, t + 50, MotionEvent.ACTION_UP, x, y);
		event(p, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
		event(p, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	static void swipe(PlayVideo p, float dx) {
		long t = SystemClock.uptimeMillis();
		event(p, t, t, MotionEvent.ACTION_DOWN, 150, 100);
		// One move at the midpoint, then the release; a dx of -200 pages forward and 200 pages
		// back.
		event(p, t, t + 20, MotionEvent.ACTION_MOVE, 150 + dx / 2, 100);
		event(p, t, t + 40, MotionEvent.ACTION_UP, 150 + dx, 100);
		idle();
	}

	/** Long press at (x, y); returns the menu's entries. */
	static String[] longPress(PlayVideo p, float x, float y) {
		long t = SystemClock.uptimeMillis();
		event(p, t, t, MotionEvent.ACTION_DOWN, x, y);
		// Advancing the main looper past the long-press timeout while the finger is still down
		// lets the pending long-press callback fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		event(p, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
		idle();
		// Reads the entries of the most recent popup, which is the one this long press opened.
		ListView list = menu().getContentView().findViewById(R.id.popfunclist);
		String[] entries = new String[list.getAdapter().getCount()];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = (String) list.getAdapter().getItem(i);
		}
		return entries;
	}

	static PopupWindow menu() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void pick(String entry) {
		ListView list = menu().getContentView().findViewById(R.id.popfunclist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (entry.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
	}

	static Integer[] cameras(PlayVideo p) {
		return p.getCameraIDInUsed();
	}

	static void settled(PlayVideo p) throws InterruptedException {
		// Waits up to 10 s for getPlayVideoTaskRun() to return to 0, after which paging and menu
		// actions are taken instead of refused as busy.
		waitUntil("start task", 10000, () -> p.getPlayVideoTaskRun() == 0);
	}

	@Test
	public void doubleTapEnlargesAndRestores() throws Exception {
		PlayVideo p = play(15521, "Gate", "Hall", "Yard", "Door");
		settled(p);
		// cldView1 shows channel 2, so enlarging it sets mCamID to 2 and hides the other
		// quadrants.
		doubleTap(p, 250, 50);
		assertSame(p.cldView1, p.curCldView);
		assertEquals(ChildVView.ShowVideoMode.FULLVIDEO, p.cldView1.getShowVideoMode());
		assertEquals(View.GONE, p.cldView.getVisibility());
		assertEquals(View.GONE, p.cldView3.getVisibility());
		assertEquals(2, PlayVideo.mCamID);
		// A second double tap, even at another point, restores the grid: curCldView becomes null
		// and mCamID goes back to -1.
		doubleTap(p, 50, 250);
		assertNull(p.curCldView);
		assertEquals(ChildVView.ShowVideoMode.QUARTERVIDEO, p.cldView1.getShowVideoMode());
		assertEquals(View.VISIBLE, p.cldView.getVisibility());
		assertEquals(-1, PlayVideo.mCamID);
	}

	@Test
	public void longPressMenuActsInEachMode() throws Exception {
		PlayVideo p = play(15522, EIGHT);
		settled(p);
		// In grid mode the menu offers enlarge, full screen and the two page moves; 后四路 moves the
		// grid from channels 1-4 to 5-8.
		assertArrayEquals(new String[] {"放大", "全屏", "前四路", "后四路"}, longPress(p, 250, 250));
		pick("后四路");
		settled(p);
		assertArrayEquals(new Integer[] {5, 6, 7, 8}, cameras(p));
		longPress(p, 50, 50);
		pick("前四路");
		settled(p);
		assertArrayEquals(new Integer[] {1, 2, 3, 4}, cameras(p));
		longPress(p, 250, 250);
		pick("放大");
		// 放大 enlarges the long-pressed quadrant, cldView3 showing channel 4, and the menu switches
		// to single-channel moves.
		assertSame(p.cldView3, p.curCldView);
		assertArrayEquals(new String[] {"初始", "全屏", "前一路", "后一路"}, longPress(p, 50, 50));
		pick("后一路");
		settled(p);
		// 后一路 steps the enlarged view from channel 4 to 5, and 前一路 steps it back to 4.
		assertEquals(5, p.cldView3.getCameraID());
		longPress(p, 50, 50);
		pick("前一路");
		settled(p);
		assertEquals(4, p.cldView3.getCameraID());
		longPress(p, 50, 50);
		pick("全屏");
		// After 全屏 the second entry reads 退出全屏, and it still does after 初始 returns to the grid,
		// because full screen is kept apart from enlargement.
		assertArrayEquals(new String[] {"初始", "退出全屏", "前一路", "后一路"}, longPress(p, 50, 50));
		pick("初始");
		assertNull(p.curCldView);
		assertArrayEquals(new String[] {"放大", "退出全屏", "前四路", "后四路"}, longPress(p, 50, 50));
		pick("退出全屏");
		assertEquals(View.VISIBLE, p.findViewById(R.id.buttonbar).getVisibility());
	}

	@Test
	public void swipesPageThroughTheChannels() throws Exception {
		PlayVideo p = play(15523, EIGHT);
		// This first swipe comes while the start task is still running, so only the busy toast
		// appears.
		swipe(p, -200);
		assertEquals("[忙]请稍后再试", ShadowToast.getTextOfLatestToast());
		settled(p);
		swipe(p, -200);
		settled(p);
		assertArrayEquals(new Integer[] {5, 6, 7, 8}, cameras(p));
		// Device logs count cameras from 0, so channels 5-8 open as cameras 4-7.
		waitUntil("streams 5-8", 10000, () -> dvrLog.toString().contains("dvr: stream open camera 7 stream 1"));
		assertTrue(dvrLog.toString().contains("dvr: stream open camera 4 stream 1"));
		// Past the last page a swipe only shows 已达最后; the mirror case on the first page shows
		// 已达最前.
		swipe(p, -200);
		assertEquals("已达最后", ShadowToast.getTextOfLatestToast());
		swipe(p, 200);
		settled(p);
		assertArrayEquals(new Integer[] {1, 2, 3, 4}, cameras(p));
		swipe(p, 200);
		assertEquals("已达最前", ShadowToast.getTextOfLatestToast());
		// With cldView enlarged on channel 1, a left swipe moves it to channel 5 and sets mCamID
		// to 5.
		doubleTap(p, 50, 50);
		swipe(p, -200);
		settled(p);
		assertEquals(5, p.cldView.getCameraID());
		assertEquals(5, PlayVideo.mCamID);
	}

	@Test
	public void fullScreenHidesTheBarAndWidensTheVideo() throws Exception {
		PlayVideo p = play(15524, "Gate", "Hall", "Yard", "Door");
		settled(p);
		View bar = p.findViewById(R.id.buttonbar);
		View photo = p.findViewById(R.id.takephoto2);
		int left = ((android.view.ViewGroup.MarginLayoutParams) photo.getLayoutParams()).leftMargin;
		longPress(p, 50, 50);
		pick("全屏");
		assertEquals(View.GONE, bar.getVisibility());
		// In full screen the video takes the whole screen width; with the bar back it gets the
		// screen width minus the bar.
		assertEquals(p.getScreenWidth(), p.cldgroup.getVideoTotalWidth());
		assertTrue(((android.view.ViewGroup.MarginLayoutParams) photo.getLayoutParams()).leftMargin > left);
		longPress(p, 50, 50);
		pick("退出全屏");
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(p.getScreenWidth() - bar.getWidth(), p.cldgroup.getVideoTotalWidth());
		assertEquals(left, ((android.view.ViewGroup.MarginLayoutParams) photo.getLayoutParams()).leftMargin);
		// Laying the group out at an offset of (10,20) must not shift cldView, whose edges stay
		// relative to the group: left at 0 and bottom at the video height.
		p.cldgroup.layout(10, 20, 10 + p.getScreenWidth(), 20 + p.getScreenHeight());
		assertEquals(0, p.cldView.getLeft());
		assertEquals(p.cldgroup.getVideoTotalHeight(), p.cldView.getBottom());
	}

	@Test
	public void backOffersTheChannelPickerWhenEnlarged() throws Exception {
		PlayVideo p = play(15525, EIGHT);
		settled(p);
		doubleTap(p, 50, 50);
		PlayVideoTest.back(p);
		// Back with a quadrant enlarged opens a channel list, and choosing item 5 must return
		// within 500 ms. The device then opens camera 4, which is channel 5.
		assertTrue(heldMs(() -> shadowOf(dialog()).clickOnItem(5)) < 500);
		waitUntil("channel 5", 10000, () -> dvrLog.toString().contains("dvr: stream open camera 4 stream 1"));
		assertEquals(5, p.cldView.getCameraID());
		PlayVideoTest.back(p);
		// Item 0 returns to the grid, after which cldView reports -1 and cldView3 is visible
		// again.
		shadowOf(dialog()).clickOnItem(0);
		waitUntil("grid", 10000, () -> p.curCldView == null);
		assertEquals(-1, p.cldView.getCameraID());
		assertEquals(View.VISIBLE, p.cldView3.getVisibility());
		doubleTap(p, 250, 50);
		PlayVideoTest.back(p);
		// The second back while enlarged must return within 500 ms; it ends the activity, which
		// then starts NetVideo.
		assertTrue(heldMs(() -> PlayVideoTest.back(p)) < 500);
		waitUntil("leave", 10000, p::isFinishing);
		assertEquals(NetVideo.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Each row holds the button id, the PTZ command logged on press, the icon while pressed and
	 * the icon after release; every release is expected to send command 10.
	 */
	static final int[][] PTZ = {{R.id.up, 0, R.drawable.ud, R.drawable.uu}, {R.id.down, 1, R.drawable.dd, R.drawable.du},
			{R.id.left, 2, R.drawable.ld, R.drawable.lu}, {R.id.right, 3, R.drawable.rd, R.drawable.ru},
			{R.id.focusadd, 4, R.drawable.ad, R.drawable.au}, {R.id.focusaddsu, 5, R.drawable.sd, R.drawable.su},
			{R.id.zoomsu, 6, R.drawable.sd, R.drawable.su}, {R.id.zoomadd, 7, R.drawable.ad, R.drawable.au},
			{R.id.irisadd, 8, R.drawable.ad, R.drawable.au}, {R.id.irissu, 9, R.drawable.sd, R.drawable.su}};

	static int icon(PlayVideo p, int id) {
		// Index 1 of the compound drawables is the top icon, identified by the resource it was
		// created from.
		return shadowOf(((android.widget.TextView) p.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	static void awaitLine(String line) throws InterruptedException {
		// Matching the line together with its newline keeps "command 1" from matching inside
		// "command 10".
		waitUntil(line, 5000, () -> dvrLog.toString().contains(line + "\n"));
	}

	@Test
	public void ptzButtonsSendTheirCommandsWhenEnlarged() throws Exception {
		PlayVideo p = play(15526, "Gate", "Hall", "Yard", "Door");
		settled(p);
		touch(p.findViewById(R.id.up));
		// Before any quadrant is enlarged, a PTZ press must send nothing within 300 ms.
		Thread.sleep(300);
		assertFalse(dvrLog.toString().contains("dvr: ptz"));
		doubleTap(p, 250, 50);
		for (int[] b : PTZ) {
			touch(p.findViewById(b[0]), MotionEvent.ACTION_DOWN);
			assertEquals(b[2], icon(p, b[0]));
			awaitLine("dvr: ptz camera 2 command " + b[1]);
			// Clearing the log before the release means the command-10 wait only sees this
			// button's release.
			dvrLog.setLength(0);
			touch(p.findViewById(b[0]), MotionEvent.ACTION_UP);
			assertEquals(b[3], icon(p, b[0]));
			awaitLine("dvr: ptz camera 2 command 10");
		}
	}

	@Test
	public void streamButtonSwitchesMainAndSubStream() throws Exception {
		PlayVideo p = play(15527, "Gate", "Hall", "Yard", "Door");
		settled(p);
		doubleTap(p, 50, 50);
		android.widget.Button stream = p.findViewById(R.id.stream);
		// The tap must return within 500 ms; it switches from sub stream 1 to main stream 0 and
		// changes the label to 普清.
		assertTrue(heldMs(() -> touch(stream)) < 500);
		assertEquals("普清", stream.getText().toString());
		waitUntil("main stream", 10000, () -> PlayVideo.stream == 0);
		awaitLine("dvr: stream open camera 0 stream 0");
		// The decoded frame width shows that the picture really comes from the main stream, not
		// just that an open request was sent.
		waitUntil("main size", 10000, () -> p.cldView.copyBitmap().getWidth() == DvrStandIn.MAIN_WIDTH);
		touch(stream);
		assertEquals("高清", stream.getText().toString());
		awaitLine("dvr: stream open camera 0 stream 1");
		waitUntil("sub size", 10000, () -> p.cldView.copyBitmap().getWidth() == DvrStandIn.SUB_WIDTH);
	}

	@Test
	public void anIpCameraOnP2pTakesPtzOnChannel0AndKeepsItsStream() throws Exception {
		// A channel named with the IPC: prefix makes the device an IP camera. Over P2P its PTZ
		// goes to camera 0, and the stream button changes the label while stream stays at 1.
		dvr(15528, "IPC:front");
		store(entry("cam", "AB12CD34", 15528));
		PlayVideo p = next(connect(), PlayVideo.class);
		settled(p);
		doubleTap(p, 50, 50);
		touch(p.findViewById(R.id.left));
		awaitLine("dvr: ptz camera 0 command 2");
		android.widget.Button stream = p.findViewById(R.id.stream);
		touch(stream);
		assertEquals("高清", stream.getText().toString());
		assertEquals(1, PlayVideo.stream);
	}
}
