/*
 * Stand-in for the native video decoders behind com.melvirix.VView's static natives (libraries
 * ffmpeg and H264Android): a Robolectric shadow that hands each access unit to jcodec's
 * H264Decoder, one per camera, and writes the picture as RGB565 into out and the Bitmap.
 */
package standin;

import android.graphics.Bitmap;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.melvirix.VView")
public class ShadowVView {
  /** Codec id 28 is H.264 in old FFmpeg numbering; jcodec decodes only that. */
  static final int CODEC_H264 = 28;

  private static final Map<Integer, H264Decoder> decoders = new HashMap<>();
  private static final Map<Integer, byte[][]> planes = new HashMap<>();

  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static synchronized int InitGroupDecoder() {
    decoders.clear();
    planes.clear();
    return 1;
  }

  @Implementation
  protected static int DestroyGroupDecoder() {
    return InitGroupDecoder();
  }

  @Implementation
  protected static synchronized int InitDecoder(int camera, int coder, int width, int height) {
    if (coder != CODEC_H264) {
      return 0;
    }
    decoders.put(camera, new H264Decoder());
    planes.put(camera, Picture.create(width, height, ColorSpace.YUV420J).getData());
    return 1;
  }

  @Implementation
  protected static synchronized int UninitDecoder(int camera) {
    planes.remove(camera);
    return decoders.remove(camera) == null ? 0 : 1;
  }

  /** Returns the picture's byte count when one came out, 0 otherwise. */
  @Implementation
  protected static int DecoderNal(int camera, byte[] in, int size, byte[] out, Bitmap bitmap) {
    H264Decoder decoder;
    byte[][] buffer;
    synchronized (ShadowVView.class) {
      decoder = decoders.get(camera);
      buffer = planes.get(camera);
    }
    Picture pic;
    try {
      pic = decoder.decodeFrame(ByteBuffer.wrap(in, 0, size), buffer);
    } catch (RuntimeException e) {
      return 0;
    }
    if (pic == null) {
      return 0;
    }
    int w = Math.min(pic.getCroppedWidth(), bitmap.getWidth());
    int h = Math.min(pic.getCroppedHeight(), bitmap.getHeight());
    int stride = pic.getWidth();
    byte[] y = pic.getPlaneData(0);
    byte[] u = pic.getPlaneData(1);
    byte[] v = pic.getPlaneData(2);
    for (int row = 0; row < h; row++) {
      for (int col = 0; col < w; col++) {
        int c = (row / 2) * (stride / 2) + col / 2;
        int luma = y[row * stride + col] + 128;
        int cb = u[c];
        int cr = v[c];
        int r = clip(luma + (1436 * cr >> 10));
        int g = clip(luma - (352 * cb + 731 * cr >> 10));
        int b = clip(luma + (1815 * cb >> 10));
        int rgb = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
        int o = (row * bitmap.getWidth() + col) * 2;
        out[o] = (byte) rgb;
        out[o + 1] = (byte) (rgb >> 8);
      }
    }
    // Robolectric's native graphics fills its JNI class cache on first use without a lock: the
    // cameras' threads copy one at a time.
    synchronized (ShadowVView.class) {
      bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(out));
    }
    return w * h * 2;
  }

  private static int clip(int x) {
    return x < 0 ? 0 : x > 255 ? 255 : x;
  }
}
