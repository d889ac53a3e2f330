/*
 * Shows one camera's video on a transparent SurfaceView, either in one quadrant of a 2×2 grid or
 * across the whole area. PlayVideo() starts two threads. run() on this object polls packets from
 * PlayVideo.Recvdata, reads the stream header in processNew to size the decoder and bitmap,
 * decodes video into VideoBit and pushes A-law audio into PlayVideo's shared ring.
 * ShowCameraThread repaints the surface about every 20 ms with either the frame or a status text
 * chosen by istate. The threads share width, height, VideoBit, mbDraw and istate, and processNew
 * and cameraShow are synchronized on this view so a header never resizes the bitmap mid-draw.
 */
package com.melvirix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.nio.ByteBuffer;

public class ChildVView extends SurfaceView implements SurfaceHolder.Callback,Runnable {

	public enum DrawState {
		DRAWDEFAULT, DRAWPAUSE,
	}

	public enum SurfaceState {
		NOTCREATED, CREATED, DESTROYED,
	}

	/**
	 * Only QUARTERVIDEO changes behavior in the shown code: it halves the drawing area and offsets
	 * it by quadrant, while the other two modes both scale to the full area at the origin.
	 */
	public enum ShowVideoMode {
		QUARTERVIDEO, FULLVIDEO, FULLSCREENVIDEO,
	}

	/**
	 * Static, so one setting applies to every view; with any value other than 1 or 2, a visible
	 * bar leaves the max positions unchanged.
	 */
	public static int VIEWORIENTATION = 2; // 视频显示方向: 1 为竖屏, 2 为横屏
	/**
	 * Shared by all views and counts accepted audio packets; because it starts at -2,
	 * firstAudioTime is stamped on the third packet, when the count reaches 0.
	 */
	public static int iCount = -2;
	/**
	 * Frame size in pixels; 352×288 is used until processNew reads the size from a stream header.
	 */
	private int width = 352;
	private int height = 288;
	/**
	 * Set and cleared by run() after each decode and read by the draw paths to choose between the
	 * frame and the status text.
	 */
	protected boolean mbDraw;
	protected Paint paint = null;
	protected Bitmap VideoBit;
	/**
	 * Codec id passed to VView.InitDecoder; processNew sets it to 13 or 28.
	 */
	protected int codeid = 28;
	/**
	 * Set by processNew to the header's mode when that mode lies in 61..160, and to 0 otherwise;
	 * audio is decoded only when it equals 63.
	 */
	protected int m_model_type = -1;
	byte[] mPixel;
	protected boolean bInitCode = false;
	/**
	 * Wraps mPixel and stays null until the first header; the draw paths use its null state to
	 * know that VideoBit exists.
	 */
	protected ByteBuffer buffer;
	private int istate = 0; // 1:正在连接；2:无法连接；其他:无视频信号
	/**
	 * Right and bottom edges of the drawable area, recomputed on every draw from the canvas size
	 * and barView.
	 */
	private int maxRightPos;
	private int maxBottomPos;
	private int cameraID; // cameraID:-1,表示无视频信号；
	private float leftPos; // 左上角两个起始点的坐标,如果是源是不需要起始点的坐标。
	private float topPos;
	private ViewDirection destDirection; // 路数子屏的位置
	private SurfaceHolder surfaceHolder;
	private Canvas destCanvas;
	private DrawState drawstate;
	private ShowVideoMode showvideomode;
	View barView;
	private SurfaceState surfaceState;
	protected PlayVideoState playVideoState;
	/**
	 * True while a ShowCameraThread runs, so PlayVideo() does not start another.
	 */
	private boolean thShowCameraState = false;

	public boolean getThShowCameraState() {
		return thShowCameraState;
	}

	public void setThShowCameraState(boolean thShowCameraState) {
		this.thShowCameraState = thShowCameraState;
	}

	public SurfaceState getSurfaceState() {
		return surfaceState;
	}

	public void setSurfaceState(SurfaceState surfaceState) {
		this.surfaceState = surfaceState;
	}

	/**
	 * Set once processNew has sized the decoder; until then run() drops every non-header packet.
	 */
	private boolean m_bGetParam = false;

	public boolean getGetParam() {
		return m_bGetParam;
	}

	public void setGetParam(boolean value) {
		this.m_bGetParam = value;
	}

	private String channelName; // 显示通道的名字
	int leng = 0;
	long firstAudioTime = System.currentTimeMillis();

	public PlayVideoState getPlayVideoState() {
		return playVideoState;
	}

	public void setPlayVideoState(PlayVideoState playVideoState) {
		this.playVideoState = playVideoState;
	}

	public void setDrawState(DrawState dwstate) {
		this.drawstate = dwstate;
	}

	public DrawState getDrawState() {
		return this.drawstate;
	}

	public void setShowVideoMode(ShowVideoMode svmode) {
		this.showvideomode = svmode;
	}

	public ShowVideoMode getShowVideoMode() {
		return this.showvideomode;
	}

	public void setBarView(View bar) {
		barView = bar;
	}

	public int getMaxRightPos() {
		return maxRightPos;
	}

	public void setMaxRightPos(int maxRightPos) {
		this.maxRightPos = maxRightPos;
	}

	public int getMaxBottomPos() {
		return maxBottomPos;
	}

	public void setMaxBottomPos(int maxBottomPos) {
		this.maxBottomPos = maxBottomPos;
	}

	/**
	 * Outside QUARTERVIDEO the stored offset is ignored and the frame is drawn at the origin.
	 */
	public float getLeftPos() {
		return getShowVideoMode() == ShowVideoMode.QUARTERVIDEO ? leftPos : 0;
	}

	public void setLeftPos(float leftpos) {
		leftPos = leftpos;
	}

	public float getTopPos() {
		return getShowVideoMode() == ShowVideoMode.QUARTERVIDEO ? topPos : 0;
	}

	public void setTopPos(float toppos) {
		topPos = toppos;
	}

	public ViewDirection getDestDirection() {
		return destDirection;
	}

	public void setDestDirection(ViewDirection destDirection) {
		this.destDirection = destDirection;
	}

	public int getCameraID() {
		return cameraID;
	}

	public void setCameraID(int cameraID) {
		this.cameraID = cameraID;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * In quarter mode each cell is half the area minus 2 px; e.g. with toWidth 1280 and width 352
	 * the scale is (640 - 2) / 352 ≈ 1.81, while full mode gives 1280 / 352 ≈ 3.64.
	 */
	public float calculateWidthScale(int toWidth, int toHeight) {
		return (getShowVideoMode() == ShowVideoMode.QUARTERVIDEO ? ((toWidth * 0.5f - 2) / width)
				: (toWidth *  1.0f/ width));
	}

	public float calculateHeightScale(int toWidth, int toHeight) {
		return (getShowVideoMode() == ShowVideoMode.QUARTERVIDEO ? ((toHeight * 0.5f - 2) / height)
				: (toHeight *  1.0f/ height));
	}

	/**
	 * Right and lower cells start 3 px past the midpoint; e.g. with toWidth 1280 the left edge is
	 * 643, leaving a gap after the 638 px left cell. Any other direction keeps the old positions.
	 */
	public void updateLeftTopPos(int toWidth, int toHeight) {
		if (ViewDirection.UPLEFT == getDestDirection()) {
			setLeftPos(0f);
			setTopPos(0f);
		} else if (ViewDirection.UPRIGHT == getDestDirection()) {
			setLeftPos(toWidth * 0.5f + 3);
			setTopPos(0f);
		} else if (ViewDirection.DOWNLEFT == getDestDirection()) {
			setLeftPos(0f);
			setTopPos(toHeight * 0.5f + 3);
		} else if (ViewDirection.DOWNRIGHT == getDestDirection()) {
			setLeftPos(toWidth * 0.5f + 3);
			setTopPos(toHeight * 0.5f + 3);
		}
	}
	/**
	 * Clears the surface and writes only the istate text, never a frame, at leftPos/topPos as just
	 * computed for the quadrant; if barView is null, only the clear happens.
	 */
	public void noVideoShow(Canvas source)
	{
		source.drawColor(0xfffffffe, PorterDuff.Mode.CLEAR);
		paint.setColor(Color.RED);
		paint.setTextSize(20.0f);
		int wid = source.getWidth();
		int hei = source.getHeight();
		// The bar covers part of the canvas: in landscape the area stops at the bar's left edge,
		// and in portrait it stops at the bar's top edge.
		if (barView != null) {
			if (barView.getVisibility() == View.VISIBLE) {
				if (VIEWORIENTATION == 2) // landscape
				{
					setMaxBottomPos(hei);
					setMaxRightPos(barView.getLeft());
				} else if (VIEWORIENTATION == 1) // portrait
				{
					setMaxBottomPos(barView.getTop());
					setMaxRightPos(wid);
				}
			} else {
				setMaxBottomPos(hei);
				setMaxRightPos(wid);
			}
			// 计算动态在原画面所占的位置偏移
			updateLeftTopPos(getMaxRightPos(), getMaxBottomPos());
			if (istate == 1) {
				source.drawText("正在连接,请稍后", leftPos
						+ textWidthOffset, topPos
						+ textHeightOffset, paint);
			} else if (istate == 2) {
				source.drawText("无法连接", leftPos
						+ textWidthOffset, topPos
						+ textHeightOffset, paint);
			} else {
				source.drawText("无视频信号!!!", leftPos
						+ textWidthOffset, topPos
						+ textHeightOffset, paint);
			}
			
		}
	}
	/**
	 * Called by ShowCameraThread for each repaint. The frame is drawn only after a header has
	 * created the buffer and mbDraw is set; otherwise the istate text is shown.
	 */
	public synchronized void cameraShow(Canvas source) {
		source.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		paint.setColor(Color.RED);
		paint.setTextSize(20.0f);
		int wid = source.getWidth();
		int hei = source.getHeight();
		if (barView != null) {
			if (barView.getVisibility() == View.VISIBLE) {
				if (VIEWORIENTATION == 2) // landscape
				{
					setMaxBottomPos(hei);
					setMaxRightPos(barView.getLeft());
				} else if (VIEWORIENTATION == 1) // portrait
				{
					setMaxBottomPos(barView.getTop());
					setMaxRightPos(wid);
				}
			} else {
				setMaxBottomPos(hei);
				setMaxRightPos(wid);
			}
			// 计算动态在原画面所占的位置偏移
			updateLeftTopPos(getMaxRightPos(), getMaxBottomPos());
			if (buffer != null && mbDraw) {
				// Scales the whole width×height frame into a new bitmap on each call; e.g. 352×288
				// into a 1280×720 quarter gives about 1.81 × 1.24.
				Matrix matrix = new Matrix();
				matrix.postScale(calculateWidthScale(getMaxRightPos(), getMaxBottomPos()), calculateHeightScale(getMaxRightPos(), getMaxBottomPos())); // 长和宽放大缩小的比例
				Bitmap resizedBitmap = Bitmap.createBitmap(VideoBit, 0, 0, width,
						height, matrix, false);
				source.drawBitmap(resizedBitmap, getLeftPos(), getTopPos(), null);
				source.drawText(getChannelName(),
						getLeftPos() + textWidthOffset, getTopPos()
								+ textHeightOffset, paint);
			} else if (istate == 1) {
				source.drawText("正在连接,请稍后", getLeftPos()
						+ textWidthOffset, getTopPos()
						+ textHeightOffset, paint);
			} else if (istate == 2) {
				source.drawText("无法连接", getLeftPos()
						+ textWidthOffset, getTopPos()
						+ textHeightOffset, paint);
			} else {
				source.drawText("无视频信号!!!", getLeftPos()
						+ textWidthOffset, getTopPos()
						+ textHeightOffset, paint);
			}
			
		}
		
	}
	/**
	 * Uses the same area and frame-or-text logic as cameraShow, but does not clear the canvas
	 * first and does not hold the lock on this view.
	 */
	@Override
	protected void onDraw(Canvas source) {
		super.onDraw(source);
		paint.setColor(Color.RED);
		paint.setTextSize(20.0f);
		int wid = source.getWidth();
		int hei = source.getHeight();
		if (barView != null) {
			if (barView.getVisibility() == View.VISIBLE) {
				if (VIEWORIENTATION == 2) // landscape
				{
					setMaxBottomPos(hei);
					setMaxRightPos(barView.getLeft());
				} else if (VIEWORIENTATION == 1) // portrait
				{
					setMaxBottomPos(barView.getTop());
					setMaxRightPos(wid);
				}
			} else {
				setMaxBottomPos(hei);
				setMaxRightPos(wid);
			}
			// 计算动态在原画面所占的位置偏移
			updateLeftTopPos(getMaxRightPos(), getMaxBottomPos());
			if (buffer != null && mbDraw) {
				Matrix matrix = new Matrix();
				matrix.postScale(calculateWidthScale(getMaxRightPos(), getMaxBottomPos()), calculateHeightScale(getMaxRightPos(), getMaxBottomPos())); // 长和宽放大缩小的比例
				Bitmap resizedBitmap = Bitmap.createBitmap(VideoBit, 0, 0, width,
						height, matrix, false);
				source.drawBitmap(resizedBitmap, getLeftPos(), getTopPos(), null);
				source.drawText(getChannelName(),
						getLeftPos() + textWidthOffset, getTopPos()
								+ textHeightOffset, paint);
			} else if (istate == 1) {
				source.drawText("正在连接,请稍后", getLeftPos()
						+ textWidthOffset, getTopPos()
						+ textHeightOffset, paint);
			} else if (istate == 2) {
				source.drawText("无法连接", getLeftPos()
						+ textWidthOffset, getTopPos()
						+ textHeightOffset, paint);
			} else {

				source.drawText("无视频信号!!!", getLeftPos()
						+ textWidthOffset, getTopPos()
						+ textHeightOffset, paint);
			}
			
		}
	}

	public static int textWidthOffset = 30;
	public static int textHeightOffset = 30;

	/**
	 * Reads a little-endian 16-bit value; e.g. bytes 0x60, 0x01 give 0x0160 = 352.
	 */
	public static short getShort(byte[] b, int index) {
		return (short)(((b[index+1] & 0xff) << 8) | b[index] & 0xff);
	}

	/**
	 * Parses the header that begins offset + 24 bytes into SockBuf; run() passes 48, so mode is
	 * byte 99 and the size words start at byte 80. Returns false without touching the decoder when
	 * either dimension reads as 0.
	 */
	synchronized boolean processNew(byte[] SockBuf, int offset) {
		int ipos = offset + 24;
		int mode = SockBuf[ipos + 27];
		// Width and height come from ipos+8 and ipos+12, except when this first test fails, the
		// mode is in one of the listed ranges and PlayVideo.stream is 1, in which case the words
		// at ipos+10 and ipos+14 are used.
		if (PlayVideo.DeviceType != 0 && PlayVideo.mPort != 5501) {
			width = getShort(SockBuf, ipos + 8);
			height = getShort(SockBuf, ipos + 12);
		}
		else if (((mode >= 61) && (mode < 160)) || ((mode >= 16) && (mode < 30)) || ((mode >= 161) && (mode < 170) )) {

			if (PlayVideo.stream == 1) {
				width = getShort(SockBuf, ipos + 10);
				height = getShort(SockBuf, ipos + 14);
			} else {
				width = getShort(SockBuf, ipos + 8);
				height = getShort(SockBuf, ipos + 12);
			}
		} else {
			width = getShort(SockBuf, ipos + 8);
			height = getShort(SockBuf, ipos + 12);
		}
		// A 0 in this byte selects codec id 13; any other value selects 28.
		codeid = SockBuf[ipos + 26];

		if (codeid == 1) {
			codeid = 28;
		} else if (codeid == 0) {
			codeid = 13;
		} else {
			codeid = 28;
		}

		if (mode > 60 && mode < 161) {
			m_model_type = mode;
		} else {
			m_model_type = 0;
		}

		// InitDecoder runs before InitData. bInitCode is set so that run() calls UninitDecoder on
		// exit, and m_bGetParam opens the path for media packets.
		if (width != 0 && height != 0) {
			VView.InitDecoder(getCameraID(), codeid, width, height);
			bInitCode = true;
			InitData(width, height);
			m_bGetParam = true;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Replaces the pixel array and bitmap for the new size; e.g. 352×288 gives 202,752 bytes, two
	 * per RGB_565 pixel.
	 */
	void InitData(int iW, int iH) {
		width = iW;
		height = iH;

		mPixel = new byte[width * height * 2];
		for (int i = 0; i < mPixel.length; i++)
			mPixel[i] = 0;

		buffer = ByteBuffer.wrap(mPixel);

		VideoBit = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Log.i("width", Integer.toString(width));
	}

	int time = 0;

	/**
	 * Starts with no camera (-1), in the top-left quadrant, in QUARTERVIDEO mode and in END state;
	 * the surface callbacks registered here drive surfaceState.
	 */
	public ChildVView(Context context) {
		super(context);
		
		setCameraID(-1);
		setDestDirection(ViewDirection.UPLEFT);
		setLeftPos(0);
		setTopPos(0);
		setDrawState(DrawState.DRAWDEFAULT);
		setShowVideoMode(ShowVideoMode.QUARTERVIDEO);
		setPlayVideoState(PlayVideoState.END);
		this.paint = new Paint();
		surfaceHolder = getHolder();
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.addCallback(this);
		setSurfaceState(SurfaceState.NOTCREATED);
	}

	/**
	 * Runs on the thread started by PlayVideo(). istate becomes 1 (connecting) before the stream
	 * is opened and 2 if opening or the header fails, and each return path sets END last.
	 */
	@Override
	public void run() {
		setPlayVideoState(PlayVideoState.GOING);
		mbDraw = false;

		int succ = 0;
		// Holds each polled packet; bodies longer than its size minus the 42-byte header are
		// skipped.
		byte[] SockBuf = new byte[655360];
		int revlen = 0;
		setGetParam(false);
		int namecameraid = getCameraID();
		istate =1;
		postInvalidate();
		 // With no camera assigned, istate 3 falls through to the final else of the status text,
		 // the no-signal message.
		 if(namecameraid == -1){
			 istate =3;
				postInvalidate();
				setPlayVideoState(PlayVideoState.END);
				return ;
		 }
		// Holding the lock on PlayVideo.Recvdata keeps InitCamera and the stream opening together
		// with respect to other code synchronized on it. Recvdata calls take cameraID - 1, while
		// VView calls take cameraID itself.
		synchronized (PlayVideo.Recvdata) {
			PlayVideo.Recvdata.InitCamera();
			succ = PlayVideo.Recvdata.OnPlayDVRIPCameraStream(namecameraid - 1,
					PlayVideo.stream);
		}

		if (succ == 0) {
			istate = 2;
			postInvalidate();
			if (bInitCode) {
				VView.UninitDecoder(namecameraid);
				bInitCode = false;
			}
			if (m_bGetParam) {
				m_bGetParam = false;
			}
			setPlayVideoState(PlayVideoState.END);
			return;
		}

		// Polls until a global stop, until this view becomes TERMINATED, or until a stream change
		// is requested for this view's camera; a zero-length poll simply polls again.
		pollLoop:
		while (!PlayVideo.stop && getPlayVideoState() != PlayVideoState.TERMINATED
				&& (!PlayVideo.changestream || PlayVideo.mCamID != getCameraID())) {
			revlen = PlayVideo.Recvdata.OnPollData(namecameraid - 1, SockBuf);
			if (revlen == 0) {
				continue;
			}
			// Message type is the little-endian value of bytes 0-1; type 0 is the stream header,
			// whose fields are read from offset 48.
			int Msgtype = ((SockBuf[0] & 0xff) + 256 * (SockBuf[1] & 0xff));
			switch (Msgtype) {

			case 0:
				if (!processNew(SockBuf, 48)) {
					istate = 2;
					postInvalidate();
					// END is reported after the loop, once the camera and decoder are released.
					break pollLoop;
				}
				break;

			default:
				// Media packets that arrive before a successful header are dropped, because the
				// decoder and mPixel are not set up yet.
				if (!getGetParam())
					break;

				// The low four bits of byte 24 select the payload: 0 for video, 1 for audio; other
				// values are copied and then ignored.
				final int type = SockBuf[24] & 0xf;

				// 24-bit little-endian body length from bytes 30-32; e.g. bytes 0x10 0x27 0x00
				// give 10,000.
				int requestbodylen = (SockBuf[30] & 0xff) + (SockBuf[31] & 0xff) * 256
						+ (SockBuf[32] & 0xff) * 256 * 256;
				if (requestbodylen < 0) {
					Log.i("msg:", "bodylen < 0");
					break pollLoop;
				}
				// Skipping bodies under 5 bytes also keeps streamdata[4] in range below.
				if ((requestbodylen > SockBuf.length - 42) || (requestbodylen < 5))
					break;
				byte[] streamdata = new byte[requestbodylen];
				System.arraycopy(SockBuf, 42, streamdata, 0, requestbodylen);
				if (type == 0)// 视频数据
				{
					long t1 = System.currentTimeMillis();

					int decoded = VView.DecoderNal(namecameraid, streamdata,
							requestbodylen, mPixel, VideoBit);

					long t2 = System.currentTimeMillis();

					time = (int) (t2 - t1);

					// mbDraw turns on only with a decoded frame whose byte 4 has low nibble 7, and
					// stays on while decodes succeed; a failed decode turns it off until another
					// such frame arrives.
					if (decoded > 0) {
						if (mbDraw || (streamdata[4] & 0xf) == 7) {
							mbDraw = true;
						} else {
							mbDraw = false;
						}
					} else {
						Log.i("mbDraw = false;mbDraw = false;mbDraw = false;mbDraw = false;mbDraw = false#",
										Integer.toString(time));
						mbDraw = false;
					}
				} else if (type == 1)// 音频数据
				{
					// Audio is decoded only for model type 63, while PlayVideo.ulawRunning is set,
					// for the camera that PlayVideo.mCamID selects, and when the samples fit one
					// slot.
					if (m_model_type == 63 && PlayVideo.ulawRunning && PlayVideo.mCamID == getCameraID()
							&& requestbodylen <= PlayVideo.audio[PlayVideo.recvpos].length) {
						short[] tmp = new short[requestbodylen];
						G711.audio_dec_alow(tmp, streamdata, (short) requestbodylen);
						leng = requestbodylen;
						PlayVideo.Len = requestbodylen;
						if (iCount == 0) {
							firstAudioTime = System.currentTimeMillis();
						}

						// Fills the slot at recvpos, then advances around a 20-slot ring: after
						// slot 19 the next write goes to slot 0.
						System.arraycopy(tmp, 0, PlayVideo.audio[PlayVideo.recvpos], 0, requestbodylen);
						
						PlayVideo.recvpos++;
						if (PlayVideo.recvpos >= 20)
							PlayVideo.recvpos = 0;
						
						
						iCount++;
					}

				}

			}
		}
		PlayVideo.Recvdata.disconnectcamera(namecameraid-1);
		// Clearing bInitCode and m_bGetParam makes a later run() wait for a fresh header.
		if (bInitCode) {
			VView.UninitDecoder(namecameraid);
			bInitCode = false;
		}
		if (m_bGetParam) {
			m_bGetParam = false;
		}
		setPlayVideoState(PlayVideoState.END);
	}
	/**
	 * Checks every 500 ms while no surface exists; otherwise it draws and then sleeps 20 ms, and
	 * it exits after one draw once the camera becomes -1. On exit it resets istate to 0 and, if a
	 * camera is still assigned, leaves the no-signal text on screen.
	 */
	public class ShowCameraThread extends Thread
	{

		@Override
		public void run() {
			setThShowCameraState(true);
			while (!PlayVideo.stop && getPlayVideoState() != PlayVideoState.TERMINATED) {
				if(getSurfaceState() != SurfaceState.CREATED)
				{
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
					}
					continue;
					
				}
				Canvas c = surfaceHolder.lockCanvas();
				if(c != null)
				{
					cameraShow(c);
					surfaceHolder.unlockCanvasAndPost(c);
				}if(getCameraID() == -1)
					break;
				try {
					Thread.sleep(20);
				} catch (InterruptedException t) {
					
				}


			
				}
			istate =0;
			if(getCameraID() != -1)
			{
				destCanvas = surfaceHolder.lockCanvas();
				if(destCanvas != null)
				{
					noVideoShow(destCanvas);
					surfaceHolder.unlockCanvasAndPost(destCanvas);
				}
			}
			setThShowCameraState(false);
		}

		
	}
	/**
	 * Starts the receive thread on every call, but starts the draw thread only when none is
	 * running; the flag is set before start() so a quick second call sees it.
	 */
	public void PlayVideo() {
		setPlayVideoState(PlayVideoState.START);
		new Thread(this).start();
		if(getThShowCameraState()== false)
		{
			ShowCameraThread showCT = new ShowCameraThread();
			setThShowCameraState(true);
			showCT.start();
		}
	}

	/**
	 * Lets the draw thread use the surface; with no camera assigned, the draw loop stops after one
	 * pass, so the no-signal text is painted here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		setSurfaceState(SurfaceState.CREATED);
		if(getCameraID() == -1)
		{
			Canvas c = surfaceHolder.lockCanvas();
			if(c != null)
			{
				noVideoShow(c);
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	
	}

	/**
	 * Once the state leaves CREATED, the draw thread stops locking the canvas and waits.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		setSurfaceState(SurfaceState.DESTROYED);
	}

	/**
	 * Returns Bitmap.createBitmap of the current frame, or null until InitData has created
	 * VideoBit.
	 */
	public Bitmap copyBitmap() {
		return (null == this.VideoBit ? null : Bitmap.createBitmap(this.VideoBit));
	}
}
