/*
 * Stand-in for a DVR (a device, not rebuilt): listens on 127.0.0.1, checks the login, sends the
 * channel table, and per camera stream sends the stream info, then H.264 frames (jcodec) of a
 * picture that differs per channel and changes every frame, and A-law audio of a tone (model 63).
 * It takes PTZ commands and talk audio, and prints one line per event.
 */
package standin;

import com.melvirix.G711;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public class DvrStandIn {
  static final int KIND_CONTROL = 0;
  static final int KIND_STREAM = 1;
  static final int OP_PTZ = 1;
  static final int OP_TALK = 2;
  static final int LOGIN_REFUSED = 10202;
  static final int NO_CAMERA = 10404;
  public static final int MAIN_WIDTH = 352;
  public static final int MAIN_HEIGHT = 288;
  public static final int SUB_WIDTH = 176;
  public static final int SUB_HEIGHT = 144;

  private final int port;
  private final String user;
  private final String password;
  private final String[] channels;
  private final List<Socket> clients = new CopyOnWriteArrayList<>();
  private final Set<Integer> denied = new CopyOnWriteArraySet<>();
  private ServerSocket server;

  public DvrStandIn(int port, String user, String password, String... channelNames) {
    this.port = port;
    this.user = user;
    this.password = password;
    this.channels = channelNames;
  }

  public DvrStandIn start() throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(() -> {
      try {
        while (true) {
          Socket s = server.accept();
          clients.add(s);
          Thread c = new Thread(() -> serve(s), "dvr-client");
          c.setDaemon(true);
          c.start();
        }
      } catch (IOException e) {
        // closed
      }
    }, "dvr-accept");
    t.setDaemon(true);
    t.start();
    return this;
  }

  /** The user may not view this channel (from 0): its right in the channel table is 0. */
  public DvrStandIn deny(int channel) {
    denied.add(channel);
    return this;
  }

  public void close() throws IOException {
    server.close();
    for (Socket s : clients) {
      s.close();
    }
  }

  private void serve(Socket s) {
    try (Socket socket = s) {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      String u = in.readUTF();
      String p = in.readUTF();
      boolean ok = user.equals(u) && password.equals(p);
      int kind = in.readInt();
      int camera = in.readInt();
      int stream = in.readInt();
      if (kind == KIND_CONTROL) {
        System.out.println("dvr: login " + (ok ? "ok" : "refused"));
      }
      if (!ok) {
        out.writeInt(LOGIN_REFUSED);
      } else if (kind == KIND_CONTROL) {
        out.writeInt(ShadowRecvData.LOGIN_OK);
        byte[] table = channelTable();
        out.writeInt(table.length);
        out.write(table);
        out.flush();
        control(in);
      } else if (camera < 0 || camera >= channels.length) {
        out.writeInt(NO_CAMERA);
      } else {
        out.writeInt(ShadowRecvData.LOGIN_OK);
        System.out.println("dvr: stream open camera " + camera + " stream " + stream);
        try {
          stream(out, camera, stream);
        } finally {
          System.out.println("dvr: stream close camera " + camera + " stream " + stream);
        }
      }
    } catch (IOException | InterruptedException e) {
      // client gone
    } finally {
      clients.remove(s);
    }
  }

  /** Count, then per channel: number, right (1 = may view), 36-byte GB2312 name. */
  private byte[] channelTable() {
    byte[] table = new byte[1 + 38 * channels.length];
    table[0] = (byte) channels.length;
    for (int i = 0; i < channels.length; i++) {
      table[1 + 38 * i] = (byte) (i + 1);
      table[2 + 38 * i] = (byte) (denied.contains(i) ? 0 : 1);
      byte[] name = channels[i].getBytes(Charset.forName("GB2312"));
      System.arraycopy(name, 0, table, 3 + 38 * i, Math.min(36, name.length));
    }
    return table;
  }

  private void control(DataInputStream in) throws IOException {
    int talkCamera = -1;
    while (true) {
      int op = in.readInt();
      int a = in.readInt();
      int b = in.readInt();
      if (op == OP_PTZ) {
        System.out.println("dvr: ptz camera " + a + " command " + b);
      } else if (op == OP_TALK) {
        byte[] data = new byte[b];
        in.readFully(data);
        if (b == 6 && data[0] == 101) {
          talkCamera = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort(2);
        } else {
          short[] samples = new short[b];
          G711.audio_dec_alow(samples, data, (short) b);
          System.out.println("dvr: talk camera " + talkCamera + ": " + b + " samples");
        }
      }
    }
  }

  private void stream(DataOutputStream out, int camera, int stream)
      throws IOException, InterruptedException {
    byte[] info = new byte[100];
    ByteBuffer b = ByteBuffer.wrap(info).order(ByteOrder.LITTLE_ENDIAN);
    b.putShort(80, (short) MAIN_WIDTH).putShort(82, (short) SUB_WIDTH);
    b.putShort(84, (short) MAIN_HEIGHT).putShort(86, (short) SUB_HEIGHT);
    info[98] = 1;
    info[99] = 63;
    send(out, info);
    int w = stream == 0 ? MAIN_WIDTH : SUB_WIDTH;
    int h = stream == 0 ? MAIN_HEIGHT : SUB_HEIGHT;
    H264Encoder encoder = H264Encoder.createH264Encoder();
    ByteBuffer frame = ByteBuffer.allocate(w * h * 3);
    short[] tone = new short[800];
    byte[] alaw = new byte[800];
    for (int n = 0; ; n++) {
      frame.clear();
      ByteBuffer data = encoder.encodeFrame(picture(camera, n, w, h), frame).getData();
      send(out, packet(camera, 0, data));
      for (int i = 0; i < tone.length; i++) {
        tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 1000 * (n * tone.length + i) / 8000.0));
      }
      G711.audio_enc_alow(alaw, tone, (short) (tone.length * 2));
      send(out, packet(camera, 1, ByteBuffer.wrap(alaw)));
      Thread.sleep(100);
    }
  }

  /** Colour by camera, a bright bar that moves with the frame number. */
  static Picture picture(int camera, int n, int w, int h) {
    Picture p = Picture.create(w, h, ColorSpace.YUV420J);
    byte[] y = p.getPlaneData(0);
    int bar = (n * 8) % w;
    for (int i = 0; i < y.length; i++) {
      int x = i % w;
      y[i] = (byte) (x >= bar && x < bar + 16 ? 100 : -60 + 20 * (camera % 4));
    }
    Arrays.fill(p.getPlaneData(1), (byte) (camera * 53 % 200 - 100));
    Arrays.fill(p.getPlaneData(2), (byte) (camera * 97 % 200 - 100));
    return p;
  }

  private static byte[] packet(int camera, int type, ByteBuffer body) {
    int len = body.remaining();
    byte[] p = new byte[42 + len];
    ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
    p[0] = 1;
    b.putInt(20, camera);
    p[24] = (byte) type;
    p[30] = (byte) len;
    p[31] = (byte) (len >> 8);
    p[32] = (byte) (len >> 16);
    body.get(p, 42, len);
    return p;
  }

  private static void send(DataOutputStream out, byte[] p) throws IOException {
    out.writeInt(p.length);
    out.write(p);
    out.flush();
  }
}
