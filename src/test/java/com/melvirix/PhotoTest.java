/*
 * Takes a photo of a playing quadrant and checks the saved file against the frame on screen, then
 * checks the two failure toasts. A media content provider is registered and external storage is
 * marked mounted before the activity starts. After 拍照成功, the last broadcast is the media-scanner
 * request, whose data path names the saved file.
 */
package com.melvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.MediaStoreStandIn;

/** 拍照 saves a quadrant's picture to the media store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PhotoTest extends Steps {

	static void photo(PlayVideo p, int button, String toast) throws InterruptedException {
		// Resetting toasts first keeps a toast from an earlier press from satisfying the wait.
		ShadowToast.reset();
		touch(p.findViewById(button));
		waitUntil(toast, 5000, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static boolean near(int a, int b) {
		// Each colour channel may differ by less than 24, which leaves room for the saved file's
		// encoding to alter colours.
		return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}

	@Test
	public void photoSavesTheQuadrantsPicture() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlayVideo p = play(15541, "Gate", "Hall");
		waitUntil("picture", 10000, () -> PlayVideoTest.playing(p.cldView1));
		// takephoto2's picture is compared with cldView1, which is playing Hall.
		photo(p, R.id.takephoto2, "拍照成功");
		List<Intent> sent = shadowOf((android.app.Application) app()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File file = new File(scan.getData().getPath());
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		Bitmap shown = p.cldView1.copyBitmap();
		assertEquals(shown.getWidth(), saved.getWidth());
		assertTrue(near(shown.getPixel(150, 100), saved.getPixel(150, 100)));

		// With only two channels, takephoto3 must fail; with storage removed, takephoto1 fails
		// with the SD-card message instead.
		photo(p, R.id.takephoto3, "拍照失败");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		photo(p, R.id.takephoto1, "拍照失败--没有发现外置SD卡");
	}
}
