/*
 * Stand-in for the vendor's native SDK behind com.melvirix.RecvData (libraries jnnat and
 * H264Play): a Robolectric shadow that does the SDK's work as a small TCP client of the device
 * (see DvrStandIn for the device side). Its state is per process, as a native library's is.
 * The system property dvr.host, when set, replaces the address or P2P id it connects to.
 */
package standin;

import com.melvirix.RecvData;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RecvData.class)
public class ShadowRecvData {
  static final int LOGIN_OK = 10000;
  private static String host;
  private static int port;
  private static String user;
  private static String password;
  private static Socket control;
  private static final Map<Integer, Socket> streams = new HashMap<>();

  /**
   * The body is empty, so RecvData's own static initializer does not run while this shadow is
   * bound.
   */
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected void start(int instances) {
    release();
  }

  @Implementation
  protected void Realse() {
    release();
  }

  private static synchronized void release() {
    for (Socket s : streams.values()) {
      close(s);
    }
    streams.clear();
    close(control);
    control = null;
  }

  @Implementation
  protected int InitDevice() {
    return 1;
  }

  @Implementation
  protected int InitCamera() {
    return 1;
  }

  @Implementation
  protected int PlayDevice(byte[] devid, int devidLen, byte[] ip, int ipLen, byte[] username,
      int usernameLen, byte[] pass, int passLen, int iport, int streamType, int frontEnd,
      int connecttm, byte[] extdata) {
    return login(new String(ip, 0, ipLen), iport, new String(username, 0, usernameLen),
        new String(pass, 0, passLen), extdata);
  }

  @Implementation
  protected int PlayP2PDeviceRealtimeStream(byte[] devid, int devidLen, byte[] ip, int ipLen,
      byte[] username, int usernameLen, byte[] pass, int passLen, int iport, int streamType,
      byte[] extdata) {
    return login(new String(ip, 0, ipLen), iport, new String(username, 0, usernameLen),
        new String(pass, 0, passLen), extdata);
  }

  @Implementation
  protected int PlayJAP2PDeviceRealtimeStream(byte[] devid, int devidLen, byte[] camUser,
      int camUserLen, byte[] camPass, int camPassLen, byte[] ip, int ipLen, int iport,
      int streamType, byte[] extdata) {
    return login(new String(ip, 0, ipLen), iport, new String(camUser, 0, camUserLen),
        new String(camPass, 0, camPassLen), extdata);
  }

  /** Logs in on a new control connection; the device's answer is the return code. */
  private static synchronized int login(String address, int iport, String u, String p, byte[] extdata) {
    release();
    host = System.getProperty("dvr.host", address);
    port = iport;
    user = u;
    password = p;
    Socket s = null;
    try {
      s = open(DvrStandIn.KIND_CONTROL, 0, 0);
      DataInputStream in = new DataInputStream(s.getInputStream());
      int code = in.readInt();
      if (code == LOGIN_OK) {
        byte[] table = new byte[in.readInt()];
        in.readFully(table);
        System.arraycopy(table, 0, extdata, 0, Math.min(table.length, extdata.length));
        control = s;
      } else {
        close(s);
      }
      return code;
    } catch (IOException e) {
      close(s);
      return -1;
    }
  }

  private static Socket open(int kind, int camera, int stream) throws IOException {
    Socket s = new Socket();
    s.connect(new InetSocketAddress(host, port), 3000);
    s.setSoTimeout(5000);
    DataOutputStream out = new DataOutputStream(s.getOutputStream());
    out.writeUTF(user);
    out.writeUTF(password);
    out.writeInt(kind);
    out.writeInt(camera);
    out.writeInt(stream);
    out.flush();
    return s;
  }

  /** Opens camera's stream on its own connection: 1 when the device sends it, 0 otherwise. */
  @Implementation
  protected int OnPlayDVRIPCameraStream(int camera, int streamType) {
    Socket s = null;
    try {
      s = open(DvrStandIn.KIND_STREAM, camera, streamType);
      if (new DataInputStream(s.getInputStream()).readInt() != LOGIN_OK) {
        close(s);
        return 0;
      }
      synchronized (ShadowRecvData.class) {
        close(streams.put(camera, s));
      }
      return 1;
    } catch (IOException e) {
      close(s);
      return 0;
    }
  }

  /** Copies one packet of camera's stream into data; 0 when none came within a short wait. */
  @Implementation
  protected int OnPollData(int camera, byte[] data) {
    Socket s;
    synchronized (ShadowRecvData.class) {
      s = streams.get(camera);
    }
    try {
      DataInputStream in = new DataInputStream(s.getInputStream());
      if (in.available() >= 4) {
        int len = in.readInt();
        in.readFully(data, 0, len);
        return len;
      }
    } catch (IOException | RuntimeException e) {
      // no stream or the device has gone: no data
    }
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return 0;
  }

  @Implementation
  protected void disconnectcamera(int camera) {
    synchronized (ShadowRecvData.class) {
      close(streams.remove(camera));
    }
  }

  @Implementation
  protected int OnOperatePTZ(int camera, int opt) {
    return send(DvrStandIn.OP_PTZ, camera, opt, null);
  }

  @Implementation
  protected int OnSendAudio(int instance, byte[] data, int len) {
    return send(DvrStandIn.OP_TALK, instance, len, data);
  }

  private static synchronized int send(int op, int a, int b, byte[] data) {
    if (control == null) {
      return 0;
    }
    try {
      DataOutputStream out = new DataOutputStream(control.getOutputStream());
      out.writeInt(op);
      out.writeInt(a);
      out.writeInt(b);
      if (data != null) {
        out.write(data, 0, b);
      }
      out.flush();
      return 1;
    } catch (IOException e) {
      return 0;
    }
  }

  private static void close(Socket s) {
    try {
      if (s != null) {
        s.close();
      }
    } catch (IOException e) {
      // already closed
    }
  }
}
