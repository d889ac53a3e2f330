/*
 * Runs a live view of up to four network camera channels at once. Channel strings from the
 * starting intent are parsed into two-digit camera ids, and up to four ids are given to ChildVView
 * panes inside a ChildGroup; StartChildVViewTask then starts each pane's playback off the UI
 * thread. A pane is picked by the screen quadrant of a touch: double tap toggles between the
 * four-pane layout and one enlarged pane, and flings and a long-press popup page panes through the
 * other channels. Every switch first moves a pane from GOING to TERMINATED and polls until it
 * reports END before giving it a new id. While a pane is enlarged, touch buttons send pan, zoom,
 * iris and focus commands through RecvData, one button sends encoded microphone audio, and another
 * restarts the pane with the other stream setting. Leaving stops every pane, destroys the group
 * decoder and opens NetVideo.
 */
package com.melvirix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * State is split between instance fields and public static fields; the static ones (mCamID, stop,
 * ulawRunning, stream, the audio ring) keep their values across activity instances and change only
 * where code assigns them, for example stop in onCreate and stream in EndPlayTask.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class PlayVideo extends Activity {

	/**
	 * Holds 1 while a StartChildVViewTask is running and 0 otherwise; onFling and the popup menu
	 * refuse to switch channels while it is not 0.
	 */
	public int getPlayVideoTaskRun() {
		return mPlayVideoTaskRun;
	}

	public void setPlayVideoTaskRun(int playVideoTaskRun) {
		this.mPlayVideoTaskRun = playVideoTaskRun;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.mScreenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.mScreenWidth = screenWidth;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getBarViewWidth() {
		return mBarViewWidth;
	}

	public void setBarViewWidth(int BarViewWidth) {
		this.mBarViewWidth = BarViewWidth;
	}

	/**
	 * Writes the static mCamID, which the audio header, the PTZ commands and the stream and audio
	 * buttons all read as the enlarged pane's camera id.
	 */
	public void setCurSelCamID(int curSelCamID) {
		PlayVideo.mCamID = curSelCamID;
	}

	/**
	 * OUTSIDEUNKNOWN means the four-pane layout with nothing enlarged; any other value names the
	 * quadrant of the enlarged pane.
	 */
	public void setCurSelViewDirection(ViewDirection curSelViewDirection) {
		PlayVideo.this.curSelViewDirection = curSelViewDirection;
	}

	public ViewDirection getCurSelViewDirection() {
		return PlayVideo.this.curSelViewDirection;
	}

	/**
	 * Builds the first four pane ids from the channel list: every slot starts at -1, then the id
	 * of each entry long enough to parse is taken in list order until the slots are full, so fewer
	 * than four usable entries leave trailing -1 slots.
	 */
	protected void addCameraID() {
		if (mAllSelectCameraID == null) {
			mAllSelectCameraID = new int[maxVideoNum];
		}
		for (int k = 0; k < mAllSelectCameraID.length; k++) {
			mAllSelectCameraID[k] = -1;
		}
		int i = 0, j = 0;
		while (i < mVideoChannel.length && j < mAllSelectCameraID.length) {
			// An entry needs at least six characters; the id is the two characters at index 3 and
			// 4, so an entry holding "12" there yields 12. Integer.valueOf throws
			// NumberFormatException if those characters are not a number.
			if (mVideoChannel[i].length() >= 6) {
				int camid = Integer.valueOf(mVideoChannel[i].substring(3, 5));
				// A parsed -1 is skipped rather than stored, since -1 marks an empty slot
				// everywhere in this class.
				if (camid != -1) {
					mAllSelectCameraID[j++] = camid;
				}
			}
			i++;
		}
	}

	/**
	 * Requires mAllSelectCameraID to hold at least four entries, so addCameraID must run first.
	 * Each view's name is looked up by its camera id.
	 */
	protected void addChildVView() {
		cldView = new ChildVView(this);
		// The pane order set here (cldView top left, cldView1 top right, cldView2 bottom left,
		// cldView3 bottom right) is the order getCameraIDInUsed, switchFourCamera and
		// createTakePhotos rely on.
		cldView.setCameraID(mAllSelectCameraID[0]);
		cldView.setDestDirection(ViewDirection.UPLEFT);
		// The test is greater than 0, not unequal to -1, so an id of 0 also gets an empty name.
		if (mAllSelectCameraID[0] > 0) {
			cldView.setChannelName(getChannelNameByCameraID(mAllSelectCameraID[0]));
		} else {
			cldView.setChannelName("");
		}
		cldView1 = new ChildVView(this);
		cldView1.setCameraID(mAllSelectCameraID[1]);
		cldView1.setDestDirection(ViewDirection.UPRIGHT);
		if (mAllSelectCameraID[1] > 0) {
			cldView1.setChannelName(getChannelNameByCameraID(mAllSelectCameraID[1]));
		} else {
			cldView1.setChannelName("");
		}
		cldView2 = new ChildVView(this);
		cldView2.setCameraID(mAllSelectCameraID[2]);
		cldView2.setDestDirection(ViewDirection.DOWNLEFT);
		if (mAllSelectCameraID[2] > 0) {
			cldView2.setChannelName(getChannelNameByCameraID(mAllSelectCameraID[2]));
		} else {
			cldView2.setChannelName("");
		}
		cldView3 = new ChildVView(this);
		cldView3.setCameraID(mAllSelectCameraID[3]);
		cldView3.setDestDirection(ViewDirection.DOWNRIGHT);
		if (mAllSelectCameraID[3] > 0) {
			cldView3.setChannelName(getChannelNameByCameraID(mAllSelectCameraID[3]));
		} else {
			cldView3.setChannelName("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mIP = intent.getStringExtra("com.melvirix.ip");
		mPort = intent.getShortExtra("com.melvirix.port", (short) -1);
		user = intent.getStringExtra("com.melvirix.us");
		pwd = intent.getStringExtra("com.melvirix.pwd");
		// The port extra defaults to -1, so when it is missing the stored port becomes 0.
		mPort++;
		// The channel name below is read from the entry at this index, so the extra must be
		// present and inside mVideoChannel; the default -1 would throw.
		mCamIDIndex = intent.getIntExtra("com.melvirix.camid", -1);
		mVideoChannel = intent.getStringArrayExtra("com.melvirix.channel");
		mCamCount = intent.getIntExtra("com.melvirix.camcount", -1);
		DeviceType = intent.getIntExtra("com.melvirix.devicetype", -1);
		Recvdata = (RecvData)intent.getSerializableExtra("recvdata");

		Integer.valueOf(mVideoChannel[mCamIDIndex].substring(3, 5));
		// The display name is everything from index subChannelIndex (7) on, trimmed.
		mChannelName = mVideoChannel[mCamIDIndex].substring(subChannelIndex).trim();

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// requestWindowFeature must run before any content is added, which here happens below with
		// addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// The slot count must be set before addCameraID, which sizes its array from maxVideoNum.
		maxVideoNum = 4;
		addCameraID();
		// mCamID is static and may still hold a value from an earlier session; -1 means no pane is
		// enlarged, which disables the audio, stream and PTZ buttons.
		mCamID = -1;
		cldgroup = new ChildGroup(this);
		addChildVView();
		nBackCount = 0;
		stop = false;
		// Layers are added in order: the bar layout, then the pane group, then the photo buttons
		// in createTakePhotos, each added later drawing above the earlier ones.
		View viewtest = getLayoutInflater().inflate(R.layout.playvideo, null);
		addContentView(viewtest, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		cldgroup.addChild(cldView);
		cldgroup.addChild(cldView1);
		cldgroup.addChild(cldView2);
		cldgroup.addChild(cldView3);
		addContentView(cldgroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// Must follow addChildVView, because it maps each photo button to a pane object created
		// there.
		createTakePhotos();

		// findViews sets mBarView, which the setBarView calls below and onWindowFocusChanged need
		// to be non-null.
		findViews();
		
		InitSpeakButtons();
		InitStreamButtons();
		bindListener();
		cldView.setBarView(mBarView);
		cldView1.setBarView(mBarView);
		cldView2.setBarView(mBarView);
		cldView3.setBarView(mBarView);
		// Starts in the four-pane layout; double tap or the popup enlarges a pane later.
		setCurSelViewDirection(ViewDirection.OUTSIDEUNKNOWN);
		
		new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mLongTouch == false) {
					mLongTouch = true;
					final String[] items = new String[mCamCount];
					for (int i = 0; i < mCamCount; i++) {
						items[i] = mVideoChannel[i].trim();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PlayVideo.this);
					builder.setTitle("请选择一个通道");
					builder.setItems(items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										final int item) {
									if (mLongTouchMenu == false) {
										mLongTouchMenu = true;
										nBackCount = 0;
										int selectcameraid = Integer
												.valueOf(mVideoChannel[item].substring(3, 5));
										ChildVView cld = null;
										if (mCamID == cldView.getCameraID()) {
											cld = cldView;
										} else if (mCamID == cldView1
												.getCameraID()) {
											cld = cldView1;
										} else if (mCamID == cldView2
												.getCameraID()) {
											cld = cldView2;
										} else if (mCamID == cldView3
												.getCameraID()) {
											cld = cldView3;
										}
										if (cld != null) {
											if (cldView.getCameraID() == selectcameraid
													|| cldView1.getCameraID() == selectcameraid
													|| cldView2.getCameraID() == selectcameraid
													|| cldView3.getCameraID() == selectcameraid) {
												mLongTouchMenu = false;
												return;
											}
											cld.setPlayVideoState(PlayVideoState.TERMINATED);
											try {
												while (true) {
													Thread.sleep(1000);
													if (cld.getPlayVideoState() == PlayVideoState.END) {
														break;
													}
												}
												Thread.sleep(200);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

											mCamID = selectcameraid;
											cld.setCameraID(mCamID);
											cld.setChannelName(getChannelNameByCameraID(mCamID));
											cld.PlayVideo();
											mLongTouchMenu = false;
										}
									}
								}
							});
					builder.show();
					mLongTouch = false;
					return false;
				}
				return true;
			}
		};
			
		// All touches on the activity reach this detector through onTouchEvent, so every gesture
		// handled in CustomGestureListener starts here.
		mGestureDetector = new GestureDetector(this, new CustomGestureListener(
				this));

		// alreadyShow is static, so it is reset to let onWindowFocusChanged measure the layout
		// again for this instance.
		alreadyShow = false;

		// The group decoder is created before any pane starts and is destroyed in EndPlayTask only
		// after every pane has reported END.
		VView.InitGroupDecoder();

		// Received audio is played through the track that VView creates.
		vv = new VView(this);
		vv.Initaudio();
		// The playback thread runs until the static stop flag is set when leaving.
		mRecThread = new Thread(mRecvData);
		mRecThread.start();

		// All four quadrants are requested; the task skips panes whose id is -1.
		StartChildVViewTask task = new StartChildVViewTask();
		task.execute(ViewDirection.UPLEFT, ViewDirection.UPRIGHT,
				ViewDirection.DOWNLEFT, ViewDirection.DOWNRIGHT);
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Measures only once per instance and only after layout has placed the bar away from x 0,
		// so early focus events before layout are ignored.
		if (hasFocus && mBarView.getLeft() != 0 && alreadyShow == false
				&& cldgroup != null) {
			setBarViewWidth(mBarView.getWidth());
			setScreenHeight(mBarView.getHeight());
			// The bar's height is taken as the screen height and its right edge as the screen
			// width: a bar at left 1100 with width 180 gives a width of 1280 and leaves 1100
			// pixels for the panes.
			setScreenWidth(mBarView.getLeft() + mBarView.getWidth());
			cldgroup.setVideoTotalWidth(getScreenWidth() - getBarViewWidth());
			cldgroup.setVideoTotalHeight(getScreenHeight());
			cldgroup.requestLayout();
			// Photo buttons are placed only once the sizes above are known, because their
			// positions are fractions of those sizes.
			adjustPhotos();
			alreadyShow = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the four-pane layout back asks for confirmation before leaving; with a pane enlarged
		// it goes to switchCamera, whose press counter ends the session on the second back press
		// without a selection in between.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (getCurSelViewDirection() == ViewDirection.OUTSIDEUNKNOWN) { 
				AlertDialog.Builder builder = new AlertDialog.Builder(
					PlayVideo.this);
					builder.setTitle("提示");
					builder.setMessage("确认结束预览，返回设备页面?");
					builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Both flags end background loops: stop ends the playback
										// thread, ulawRunning ends the microphone loop.
										stop = true;
										ulawRunning = false;
										// The views are waited for off the UI thread; then the screen is left.
										new EndPlayTask().execute();
									}
								}).setNegativeButton("取消", null).show();
			} else {
				switchCamera(getCurSelViewDirection());
			}	
			return true;
		}
		// The menu key opens the options menu and is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
			return true;
		}
		// Back and menu are consumed; other keys, such as volume, keep their usual handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps raw screen coordinates to a quadrant of the video area. With the bar shown, width 1280,
	 * bar 180 and height 720, the area is 1100 wide: a touch at (600, 300) has 600 not below 550
	 * and 300 below 360, so UPRIGHT; x 1200 lies past 1100, so OUTSIDEUNKNOWN.
	 */
	private ViewDirection calculateDirection(float xpos, float ypos) {
		int x1 = (int) xpos;
		int y1 = (int) ypos;
		int bm = 0;
		int wd = 0;
		int[] location = new int[2];
		
		mBarView.getLocationOnScreen(location);
		
		// Bar mode 2 means the bar is neither visible nor gone, in which case no quadrant is
		// reported.
		if (getBarViewMode() == 0) {// 显示状态
			wd = getScreenWidth() - getBarViewWidth();
		} else if (getBarViewMode() == 1) {// 隐藏状态
			wd = getScreenWidth();
		} else { // 不可判别
			return ViewDirection.OUTSIDEUNKNOWN;
		}
		bm = getScreenHeight();
		if (x1 > wd) { // 如果不在控件范围内，则不做处理，直接结束函数
			return ViewDirection.OUTSIDEUNKNOWN;
		} else {
			// While a pane is enlarged it fills the area, so any touch inside returns that pane's
			// quadrant instead of the one under the finger.
			if (getCurSelViewDirection() != ViewDirection.OUTSIDEUNKNOWN) {
				return getCurSelViewDirection();
			}
			if (x1 < wd * 0.5f) {
				if (y1 < bm * 0.5f) { // 左上角
					return ViewDirection.UPLEFT;
				} else { // 左下角
					return ViewDirection.DOWNLEFT;
				}
			} else {
				if (y1 < bm * 0.5f) { // 右上角
					return ViewDirection.UPRIGHT;
				} else { // 右下角
					return ViewDirection.DOWNRIGHT;
				}
			}
		}
	}

	/**
	 * Parses the camera id of each of the first mCamCount entries, in list order; mCamCount must
	 * not exceed the number of entries, and every one of them must hold a number at index 3 and 4.
	 */
	protected Integer[] parseStringChannelToInt() {
		Integer[] numberChannel = new Integer[mCamCount];
		for (int i = 0; i < numberChannel.length; i++) {
			numberChannel[i] = Integer.valueOf(mVideoChannel[i].substring(3, 5));
		}
		return numberChannel;
	}

	/**
	 * The name of camera id camid, past the first seven characters of the entry with that number.
	 * The entries hold only the channels that may be viewed, so an id is not an index.
	 */
	protected String getChannelNameByCameraID(int camid) {
		Integer[] numberChannel = parseStringChannelToInt();
		for (int i = 0; i < numberChannel.length; i++) {
			// The Integer is unboxed here, so the comparison is by value.
			if (numberChannel[i] == camid) {
				return mVideoChannel[i].substring(subChannelIndex).trim();
			}
		}
		return "";
	}

	/**
	 * Ids of the four panes in the fixed pane order; -1 marks an empty pane.
	 */
	protected Integer[] getCameraIDInUsed() {
		Integer[] numberChannelInUsed = new Integer[maxVideoNum];
		numberChannelInUsed[0] = cldView.getCameraID();
		numberChannelInUsed[1] = cldView1.getCameraID();
		numberChannelInUsed[2] = cldView2.getCameraID();
		numberChannelInUsed[3] = cldView3.getCameraID();
		return numberChannelInUsed;
	}

	/**
	 * Returns the smallest id that is not -1, or -1 for a null array or one with only -1: {7, -1,
	 * 3, 9} gives 3.
	 */
	protected int getHeadValidCameraIDInUsed(Integer[] usedChannels) {
		int headID = -1;
		if (usedChannels == null) {
			return headID;
		}
		for (int i = 0; i < usedChannels.length; i++) {
			if (usedChannels[i] != -1) {
				if (headID == -1) {
					headID = usedChannels[i];
				} else if (headID > usedChannels[i]) {
					headID = usedChannels[i];
				}
			}
		}
		return headID;
	}

	/**
	 * Returns the largest id that is not -1, or -1 when there is none: {7, -1, 3, 9} gives 9.
	 */
	protected int getTailValidCameraIDInUsed(Integer[] usedChannels) {
		int tailID = -1;
		if (usedChannels == null) {
			return tailID;
		}
		for (int i = 0; i < usedChannels.length; i++) {
			if (usedChannels[i] != -1) {
				if (tailID == -1) {
					tailID = usedChannels[i];
				} else if (tailID < usedChannels[i]) {
					tailID = usedChannels[i];
				}
			}
		}
		return tailID;
	}

	/**
	 * Finds the nearest channel before camid in list order that no pane shows; with camid -1 it
	 * starts from the smallest id in use. With all {1, 2, 3, 5, 8}, used {3, 5, -1, -1} and camid
	 * 5, the position is 3; 3 is in use, so 2 is returned. An id not in the list, or no free
	 * channel before it, gives -1.
	 */
	protected int getCameraIDBefore(int camid, Integer[] allChannels,
			Integer[] usedChannels) {
		int id = -1;
		int pos = -1;
		if (camid == -1) {
			id = getHeadValidCameraIDInUsed(usedChannels);
		} else {
			id = camid;
		}
		if (id == -1) {
			return -1;
		}
		for (int i = 0; i < allChannels.length; i++) {
			if (id == allChannels[i].intValue()) {
				pos = i;
				break;
			}
		}
		if (pos == -1) {
			return -1;
		}
		for (int i = pos - 1; i >= 0; i--) {
			boolean bFind = false;
			for (int j = 0; j < usedChannels.length; j++) {
				// Any slot holding the channel's id marks it as shown; -1 slots never match,
				// because parsed ids are never -1.
				if (allChannels[i] == usedChannels[j]) {
					bFind = true;
					break;
				}
			}
			if (bFind == false) {
				return allChannels[i].intValue();
			}
		}
		return -1;
	}

	/**
	 * Mirror of getCameraIDBefore going forward; with camid -1 it starts from the largest id in
	 * use. With all {1, 2, 3, 5, 8}, used {3, 5, -1, -1} and camid 3, 5 is in use, so 8 is
	 * returned.
	 */
	protected int getCameraIDAfter(int camid, Integer[] allChannels,
			Integer[] usedChannels) {
		int id = -1;
		int pos = -1;
		if (camid == -1) {
			id = getTailValidCameraIDInUsed(usedChannels);
		} else {
			id = camid;
		}
		if (id == -1) {
			return -1;
		}
		for (int i = 0; i < allChannels.length; i++) {
			if (id == allChannels[i].intValue()) {
				pos = i;
				break;
			}
		}
		if (pos == -1) {
			return -1;
		}
		for (int i = pos + 1; i < allChannels.length; i++) {
			boolean bFind = false;
			for (int j = 0; j < usedChannels.length; j++) {
				if (allChannels[i] == usedChannels[j]) {
					bFind = true;
					break;
				}
			}
			if (bFind == false) {
				return allChannels[i].intValue();
			}
		}
		return -1;
	}

	/**
	 * Returns the pane whose target quadrant is direction, or null when no pane has it, such as
	 * for OUTSIDEUNKNOWN.
	 */
	protected ChildVView getChildVViewByDirection(ViewDirection direction) {
		if (cldView.getDestDirection() == direction) {
			return cldView;
		}
		if (cldView1.getDestDirection() == direction) {
			return cldView1;
		}
		if (cldView2.getDestDirection() == direction) {
			return cldView2;
		}
		if (cldView3.getDestDirection() == direction) {
			return cldView3;
		}
		return null;
	}

	/**
	 * Blocks the calling thread: a GOING pane is set to TERMINATED and checked once a second up to
	 * 20 times, with 200 ms more once it reports END. The result is true in every case, timeout
	 * included, so callers cannot tell whether the pane really ended.
	 */
	protected boolean terminatedChildVViewPlay(ChildVView cld) {
		if (cld == null) {
			return true;
		}
		if (cld.getPlayVideoState() == PlayVideoState.GOING) {
			cld.setPlayVideoState(PlayVideoState.TERMINATED);
			try {
				for (int i = 0; i < 20; i++) {
					Thread.sleep(1000);
					if (cld.getPlayVideoState() == PlayVideoState.END) {
						Thread.sleep(200);
						return true;
					}
				}
				return true;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return true;
			}
		}
		return true;
	}

	/**
	 * Every pane is told to stop before any waiting, so they wind down together; then all are
	 * checked once a second, up to 20 rounds, with null entries counted as ended. The result is
	 * true even when the rounds run out.
	 */
	protected boolean terminatedAllChildVViewPlay(
			SparseArray<ChildVView> clds) {
		for (int i = 0; i < clds.size(); i++) {
			ChildVView cldview = clds.valueAt(i);
			if (cldview != null) {
				if (cldview.getPlayVideoState() == PlayVideoState.GOING) {
					cldview.setPlayVideoState(PlayVideoState.TERMINATED);
				}
			}
		}
		int endsum = 0;
		for (int i = 0; i < 20; i++) {
			endsum = 0;
			for (int j = 0; j < clds.size(); j++) {
				ChildVView cldview = clds.valueAt(j);
				if (cldview == null) {
					endsum++;
					continue;
				}
				if (cldview.getPlayVideoState() == PlayVideoState.END) {
					endsum++;
				}
			}
			if (endsum == clds.size()) {
				return true;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		return true;
	}

	/**
	 * Picks up to four ids that follow the panes in list order. With nothing in use it starts at
	 * the first channel: all {1, 2, 3, 5, 8} gives {1, 2, 3, 5}. Otherwise it starts from the
	 * smallest id in use and skips ids in use: used {1, 2, 3, 5} gives {8, -1, -1, -1}, since
	 * after 8 nothing is left and the reference stays at 8.
	 */
	protected Integer[] getNewBiggerFourCameraID(Integer[] allChannels,
			Integer[] usedChannels) {
		Integer[] ids;
		int referenceID = getHeadValidCameraIDInUsed(usedChannels);
		if (referenceID == -1) {
			if (allChannels.length > 0) {
				referenceID = allChannels[0];
			}
			ids = new Integer[maxVideoNum];
			ids[0] = referenceID;
			for (int i = 1; i < ids.length; i++) {
				// referenceID only advances on a hit, so once the list is exhausted every later
				// slot is -1 too.
				ids[i] = getCameraIDAfter(referenceID, allChannels, usedChannels);
				if (ids[i] != -1) {
					referenceID = ids[i];
				}
			}
			return ids;
		} else {
			ids = new Integer[maxVideoNum];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = getCameraIDAfter(referenceID, allChannels, usedChannels);
				if (ids[i] != -1) {
					referenceID = ids[i];
				}
			}
			return ids;
		}
	}

	/**
	 * Mirror of getNewBiggerFourCameraID, walking backward from the largest id in use, so results
	 * come out in descending order: used {5, 8, -1, -1} with all {1, 2, 3, 5, 8} gives {3, 2, 1,
	 * -1}.
	 */
	protected Integer[] getNewSmallerCameraID(Integer[] allChannels,
			Integer[] usedChannels) {
		Integer[] ids;
		int referenceID = getTailValidCameraIDInUsed(usedChannels);
		if (referenceID == -1) {
			if (allChannels.length > 0) {
				referenceID = allChannels[allChannels.length - 1];
			}
			ids = new Integer[maxVideoNum];
			ids[0] = referenceID;
			for (int i = 1; i < ids.length; i++) {
				ids[i] = getCameraIDBefore(referenceID, allChannels, usedChannels);
				if (ids[i] != -1) {
					referenceID = ids[i];
				}
			}
			return ids;
		} else {
			ids = new Integer[maxVideoNum];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = getCameraIDBefore(referenceID, allChannels, usedChannels);
				if (ids[i] != -1) {
					referenceID = ids[i];
				}
			}
			return ids;
		}
	}

	/**
	 * Pairs views and ids by index. An id of 0 or less gets an empty name. Any other id takes
	 * the name of the entry with its number, past the first seven characters.
	 */
	protected void updateFourCameraID(ArrayList<ChildVView> cldsview,
			Integer[] camerasID) {
		for (int i = 0; i < cldsview.size() && i < camerasID.length; i++) {
			ChildVView cld = cldsview.get(i);
			if (cld != null) {
				cld.setCameraID(camerasID[i]);
				if (camerasID[i] - 1 < 0) {
					cld.setChannelName("");
				} else {
					cld.setChannelName(getChannelNameByCameraID(camerasID[i]));
				}
			}
		}
	}

	/**
	 * True when at least one entry is not -1; null or all -1 gives false.
	 */
	private boolean hasValidCameraID(Integer[] ids) {
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] != -1)
					return true;
			}
		}
		return false;
	}

	/**
	 * Moves the pane at vd to the next free channel after its own. With no such channel it stops
	 * with a toast, unless every pane is empty, in which case the first channel is used; that
	 * needs at least one channel.
	 */
	protected void switchCameraAfter(ViewDirection vd) {
		ChildVView cld = getChildVViewByDirection(vd);
		if (cld != null) {
			int id = getCameraIDAfter(cld.getCameraID(),
					parseStringChannelToInt(), getCameraIDInUsed());
			if (id == -1) {
				if (hasValidCameraID(getCameraIDInUsed())) {
					Toast.makeText(PlayVideo.this, "已达最后", Toast.LENGTH_SHORT).show();
					return;
				} else {
					id = parseStringChannelToInt()[0];
				}
			}
			// The pane must reach END, or time out, before its id changes; this wait runs on the
			// calling thread, which for flings and the popup is the UI thread.
			terminatedChildVViewPlay(cld);
			cld.setCameraID(id);
			if (id - 1 < 0) {
				cld.setChannelName("");
			} else {
				cld.setChannelName(getChannelNameByCameraID(id));
			}
			// mCamID follows the switched pane, so audio, PTZ and the stream button act on the new
			// channel.
			setCurSelCamID(id);
			StartChildVViewTask task = new StartChildVViewTask();
			task.execute(cld.getDestDirection());
		}
	}

	/**
	 * Mirror of switchCameraAfter, moving to the nearest free channel before the pane's own.
	 */
	protected void switchCameraBefore(ViewDirection vd) {
		ChildVView cld = getChildVViewByDirection(vd);
		if (cld != null) {
			int id = getCameraIDBefore(cld.getCameraID(),
					parseStringChannelToInt(), getCameraIDInUsed());
			if (id == -1) {
				if (hasValidCameraID(getCameraIDInUsed())) {
					Toast.makeText(PlayVideo.this, "已达最前", Toast.LENGTH_SHORT).show();
					return;
				} else {
					id = parseStringChannelToInt()[0];
				}
			}
			terminatedChildVViewPlay(cld);
			cld.setCameraID(id);
			if (id - 1 < 0) {
				cld.setChannelName("");
			} else {
				cld.setChannelName(getChannelNameByCameraID(id));
			}
			setCurSelCamID(id);
			StartChildVViewTask task = new StartChildVViewTask();
			task.execute(cld.getDestDirection());
		}
	}

	/**
	 * Stops every playing pane, gives all four panes the ids in camerasID in pane order, then
	 * starts them again. Playing panes are keyed by camera id in the SparseArray, so two panes
	 * with the same id would keep only the later one.
	 */
	protected void switchFourCamera(Integer[] camerasID) {
		SparseArray<ChildVView> clds = new SparseArray<ChildVView>();
		if (cldView.getCameraID() != -1
				&& cldView.getPlayVideoState() == PlayVideoState.GOING) {
			clds.put(cldView.getCameraID(), cldView);
		}
		if (cldView1.getCameraID() != -1
				&& cldView1.getPlayVideoState() == PlayVideoState.GOING) {
			clds.put(cldView1.getCameraID(), cldView1);
		}
		if (cldView2.getCameraID() != -1
				&& cldView2.getPlayVideoState() == PlayVideoState.GOING) {
			clds.put(cldView2.getCameraID(), cldView2);
		}
		if (cldView3.getCameraID() != -1
				&& cldView3.getPlayVideoState() == PlayVideoState.GOING) {
			clds.put(cldView3.getCameraID(), cldView3);
		}
		terminatedAllChildVViewPlay(clds);
		ArrayList<ChildVView> cldsView = new ArrayList<ChildVView>();
		cldsView.add(cldView);
		cldsView.add(cldView1);
		cldsView.add(cldView2);
		cldsView.add(cldView3);
		// Ids are assigned only after the stop wait, so no pane changes channel while its old
		// stream is still running.
		updateFourCameraID(cldsView, camerasID);
		StartChildVViewTask task = new StartChildVViewTask();
		task.execute(ViewDirection.UPLEFT, ViewDirection.UPRIGHT,
				ViewDirection.DOWNLEFT, ViewDirection.DOWNRIGHT);
	}

	/**
	 * Pages all four panes forward; if no id follows, nothing is stopped and only a toast is
	 * shown.
	 */
	protected void switchFourCamerasAfter() {
		Integer[] ids = getNewBiggerFourCameraID(parseStringChannelToInt(),
				getCameraIDInUsed());
		int id = -1;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != -1) {
				id = ids[i];
				break;
			}
		}
		if (id != -1) {
			switchFourCamera(ids);
		} else {
			Toast.makeText(PlayVideo.this, "已达最后", Toast.LENGTH_SHORT).show();
		}
	}

	protected void switchFourCamerasBefore() {
		Integer[] ids = getNewSmallerCameraID(parseStringChannelToInt(),
				getCameraIDInUsed());
		int id = -1, i = 0;
		for (i = 0; i < ids.length; i++) {
			if (ids[i] != -1) {
				id = ids[i];
				break;
			}
		}
		if (id != -1) {

			// The backward search yields descending ids, so the array is reversed to keep panes
			// ascending: {3, 2, 1, -1} becomes {-1, 1, 2, 3}, leaving the top left pane empty.
			for (i = 0; i < ids.length / 2; i++) {
				Integer t = ids[i];
				ids[i] = ids[ids.length - i - 1];
				ids[ids.length - i - 1] = t;
			}
			switchFourCamera(ids);
		} else {
			Toast.makeText(PlayVideo.this, "已达最前", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles back while a pane is enlarged. The first press shows a channel list headed by a stop
	 * entry; a second press with no selection in between ends the session the same way the confirm
	 * dialog does.
	 */
	protected void switchCamera(ViewDirection vd) {
		
		nBackCount++;
		// nBackCount counts back presses since the last reset; a list selection, a double tap or
		// the popup's column 0 in the enlarged rows sets it back to 0.
		if (nBackCount < 2)
		{
			// Item 0 is the stop entry, so item i maps to mVideoChannel[i - 1].
			final String[] items = new String[mCamCount + 1];
			items[0] = "停止预览";
			for (int i = 1; i < mCamCount + 1; i++) {
				items[i] = mVideoChannel[i - 1].trim();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideo.this);
			builder.setTitle("请选择一个通道");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int item) {
					nBackCount = 0;
					int selectcameraid = 0;
					// Item 0 leaves selectcameraid at 0, which the post-execute step reads as
					// "clear this pane".
					if (item > 0) {
						selectcameraid = Integer
								.valueOf(mVideoChannel[item - 1].substring(3, 5));
					}
					ChildVView cld = null;
					// The pane to change must both show mCamID and sit in the currently selected
					// quadrant.
					if (mCamID == cldView.getCameraID()
							&& getCurSelViewDirection() == cldView
									.getDestDirection()) {
						cld = cldView;
					} else if (mCamID == cldView1.getCameraID()
							&& getCurSelViewDirection() == cldView1
									.getDestDirection()) {
						cld = cldView1;
					} else if (mCamID == cldView2.getCameraID()
							&& getCurSelViewDirection() == cldView2
									.getDestDirection()) {
						cld = cldView2;
					} else if (mCamID == cldView3.getCameraID()
							&& getCurSelViewDirection() == cldView3
									.getDestDirection()) {
						cld = cldView3;
					}
					if (cld != null) {
						// Picking a channel already shown in any pane does nothing, so one id
						// never plays in two panes.
						if (cldView.getCameraID() == selectcameraid
								|| cldView1.getCameraID() == selectcameraid
								|| cldView2.getCameraID() == selectcameraid
								|| cldView3.getCameraID() == selectcameraid) {
							return;
						}
						if (cld.getPlayVideoState() == PlayVideoState.GOING) {
							cld.setPlayVideoState(PlayVideoState.TERMINATED);
						}
						final ChildVView view = cld;
						final int selected = selectcameraid;
						// The wait runs off the UI thread; the view is switched on it afterwards.
						new AsyncTask<Integer, Integer, Integer>() {
							@Override
							protected Integer doInBackground(Integer... params) {
								try {
									while (true) {
										Thread.sleep(1000);
										if (view.getPlayVideoState() == PlayVideoState.END) {
											break;
										}
									}
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								return 0;
							}

							@Override
							protected void onPostExecute(Integer result) {
								// Clearing sets the id to -1 and calls updateChildVView, which
								// takes the enlarged pane back to the four-pane layout.
								if (selected == 0) {
									view.setCameraID(-1);
									view.setChannelName("");
									updateChildVView(view.getDestDirection());
								} else {
									mCamID = selected;
									view.setCameraID(mCamID);
									view.setChannelName(getChannelNameByCameraID(mCamID));
									view.PlayVideo();
								}
							}
						}.execute();
					}
				}
			});
			builder.show();
		} else
		{
			stop = true;
			ulawRunning = false;
			new EndPlayTask().execute();
		}
		
	}

	/**
	 * Called when an enlarged pane returns to the four-pane layout: audio is turned off, and if
	 * the stream setting is 0 it goes back to 1 and the pane is restarted with it. The wait runs
	 * up to 10 one-second checks on the calling thread.
	 */
	protected void restoreSpeakAndStream(ChildVView childview) {
		if (ulawRunning == true) {
			ulawRunning = false;
			btn_ulaw.setText("声音");
		}
		if (stream == 0) {
			stream = 1;
			changestream = true;
			if (childview != null) {
				// The argument only gates this step; the pane stopped and restarted is curCldView.
				if (curCldView.getPlayVideoState() == PlayVideoState.GOING) {
					curCldView.setPlayVideoState(PlayVideoState.TERMINATED);
				}
				try {
					for (int i = 0; i < 10; i++) {
						if (curCldView.getPlayVideoState() == PlayVideoState.END) {
							break;
						}
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// changestream is cleared before the restart, whether or not the pane reached END.
			changestream = false;
			if (childview != null
					&& curCldView.getPlayVideoState() == PlayVideoState.END) {
				curCldView.PlayVideo();
			}
			btn_stream.setText("高清");
		}
	}

	/**
	 * Mode 0 shows the bar, mode 1 removes it from layout; other values change nothing.
	 */
	public void ShowBarView(int showmode) {		
		if (showmode == 0) {
			mBarView.setVisibility(View.VISIBLE);
			
		} else if (showmode == 1) {
			mBarView.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Returns 0 for visible, 1 for gone and 2 for invisible.
	 */
	public int getBarViewMode() {
		return mBarView.getVisibility() == View.VISIBLE ? 0 : mBarView
				.getVisibility() == View.GONE ? 1 : 2;
	}

	/**
	 * Toggles the pane at vd between quarter and full size and shows or hides the other panes and
	 * the photo buttons to match. A pane in FULLSCREENVIDEO mode ends the call with nothing
	 * changed; if no pane has vd, every pane and button is made visible.
	 */
	private void updateChildVView(ViewDirection vd) {
		int i = 0;
		int lockedIndex = -1;		
		ChildVView cldView = null;
		ChildVView[] groupcldvview = {this.cldView, this.cldView1, this.cldView2, this.cldView3};
		int len = groupcldvview.length;				
		int show = View.VISIBLE;								
		for (i = 0; i < len; i++) {
			cldView = groupcldvview[i];
			if (cldView != null) {
				if (cldView.getDestDirection() == vd) {				
					lockedIndex = i;
					// Enlarging hides the other panes and makes this pane the target of mCamID and
					// curCldView.
					if (cldView.getShowVideoMode() == ChildVView.ShowVideoMode.QUARTERVIDEO) {
						cldView.setShowVideoMode(ChildVView.ShowVideoMode.FULLVIDEO);
						show = View.GONE;
						setCurSelViewDirection(vd);
						setCurSelCamID(cldView.getCameraID());
						PlayVideo.this.curCldView = cldView;
						break;
					} else if (cldView.getShowVideoMode() == ChildVView.ShowVideoMode.FULLSCREENVIDEO) {
						return;
					} else if (cldView.getShowVideoMode() == ChildVView.ShowVideoMode.FULLVIDEO) {
						// Shrinking first resets audio and stream, then clears the selection so
						// PTZ and the stream button are disabled again.
						restoreSpeakAndStream(cldView);
						cldView.setShowVideoMode(ChildVView.ShowVideoMode.QUARTERVIDEO);
						show = View.VISIBLE;
						setCurSelViewDirection(ViewDirection.OUTSIDEUNKNOWN);
						setCurSelCamID(-1);
						PlayVideo.this.curCldView = null;
						break;
					}
				}
			}
		}
		// lockedIndex excludes the toggled pane, which stays visible either way.
		for (i = 0; i < len; i++) {
			cldView = groupcldvview[i];
			if (i == lockedIndex || cldView == null) {
				continue;
			}
			cldView.setVisibility(show);
		}
		// In the four-pane layout every photo button is shown and laid out in its quadrant again.
		if (PlayVideo.this.curCldView == null) { 
			for (i = 0; i < btnPhotosAndChildVView.size(); i++) {
				int key = btnPhotosAndChildVView.keyAt(i);
				Button button = (Button) findViewById(key);
				adjustPhotos();	
				button.setVisibility(show);
			}
		} else {
			// With a pane enlarged, its own photo button moves to the bottom left corner and the
			// others are hidden.
			for (i = 0; i < btnPhotosAndChildVView.size(); i++) {
				int key = btnPhotosAndChildVView.keyAt(i);
				Button button = (Button) findViewById(key);
				if (btnPhotosAndChildVView.get(key) == PlayVideo.this.curCldView) {
					adjustButtonPos(button, 20, getScreenHeight() - 60);
				} else {
					button.setVisibility(show);
				}
			}
		}
	}

	/**
	 * Toggles the bar: the pane area widens to the full screen when the bar is hidden and narrows
	 * by the bar width when it returns. Photo buttons are moved only in the four-pane layout,
	 * because updateChildVView places them when a pane is enlarged.
	 */
	public void onFullScreen() {
		int mode = getBarViewMode();
		if (mode == 0) {
			ShowBarView(1);
			cldgroup.setVideoTotalWidth(getScreenWidth());
			cldgroup.setVideoTotalHeight(getScreenHeight());
			cldgroup.requestLayout();
			if (getCurSelViewDirection() == ViewDirection.OUTSIDEUNKNOWN) {
				adjustPhotos();
			}
		} else if (mode == 1) {
			cldgroup.setVideoTotalWidth(getScreenWidth() - getBarViewWidth());
			cldgroup.setVideoTotalHeight(getScreenHeight());
			cldgroup.requestLayout();
			ShowBarView(0);
			if (getCurSelViewDirection() == ViewDirection.OUTSIDEUNKNOWN) {
				adjustPhotos();
			}
		}
	}

	/**
	 * Stops every playing pane, then waits with no time limit, checking once a second, until all
	 * four report END; it always returns 0. It runs in EndPlayTask's background step.
	 */
	protected int waitAllCameraEndPlay() {
		int i = 0;
		ChildVView cldView = null;
		ChildVView[] groupcldvview = { this.cldView, this.cldView1,
				this.cldView2, this.cldView3 };
		for (i = 0; i < groupcldvview.length; i++) {
			cldView = groupcldvview[i];
			if (cldView.getPlayVideoState() == PlayVideoState.GOING) {
				cldView.setPlayVideoState(PlayVideoState.TERMINATED);
			}
		}
		int endnum = 0;
		try {
			while (true) {
				endnum = 0;
				for (i = 0; i < groupcldvview.length; i++) {
					cldView = groupcldvview[i];
					if (cldView.getPlayVideoState() == PlayVideoState.END) {
						endnum++;
					}
				}
				if (endnum == groupcldvview.length) {
					return 0;
				}
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * True when the pointer stayed within 10 pixels on each axis and the gap reached
	 * longPressTime: moves of 4 and 6 pixels over 800 ms with longPressTime 500 give true.
	 */
	private boolean isLongPressed(float lastX, float lastY, float thisX,
			float thisY, long lastDownTime, long thisEventTime,
			long longPressTime) {

		float offsetX = Math.abs(thisX - lastX);
		float offsetY = Math.abs(thisY - lastY);
		long intervalTime = thisEventTime - lastDownTime;
		if (offsetX <= 10 && offsetY <= 10 && intervalTime >= longPressTime) {
			return true;
		}
		return false;
	}

	long clickElapseTime;

	/**
	 * The detector's result is returned as is, so the activity consumes only touches that the
	 * detector handles.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return this.mGestureDetector.onTouchEvent(e);
	}

	/**
	 * Off the UI thread, every view is waited for until it ends; then the screen is left for the
	 * device list. All views must reach END before the group decoder is destroyed.
	 */
	public class EndPlayTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return waitAllCameraEndPlay();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// stream is static, so it is reset here to start the next session on setting 1.
			stream = 1;
			VView.DestroyGroupDecoder();
			Intent intent = new Intent(PlayVideo.this, NetVideo.class);
			startActivity(intent);
			PlayVideo.this.finish();
		}
	}

	/**
	 * Off the UI thread, waits up to 10 seconds for the view to report END. Each stream switch acts
	 * on the view in its own onPostExecute.
	 */
	public abstract class WaitViewEndTask extends AsyncTask<Integer, Integer, Integer> {
		final ChildVView view;

		WaitViewEndTask(ChildVView view) {
			this.view = view;
		}

		/**
		 * The state is checked before each sleep, so a view that has already ended returns at
		 * once.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				for (int i = 0; i < 10; i++) {
					if (view.getPlayVideoState() == PlayVideoState.END) {
						break;
					}
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	/**
	 * Starts playback of the panes at the given quadrants off the UI thread, keeping the busy flag
	 * set for the whole run.
	 */
	public class StartChildVViewTask extends
			AsyncTask<ViewDirection, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			
			// Runs on the UI thread before the background step, so the busy flag is set before any
			// gesture can see the task running.
			setPlayVideoTaskRun(1);
			
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(ViewDirection... params) {
			try {
				for (int i = 0; i < params.length; i++) {
					ChildVView cld = getChildVViewByDirection(params[i]);
					if (cld == null) {
						continue;
					}
					// Empty panes are skipped, so a quadrant with id -1 stays blank.
					if (cld.getCameraID() != -1) {
						Log.i("task", Integer.toString(cld.getCameraID()));
						cld.PlayVideo();
						publishProgress(Integer.valueOf(i + 1));
						// 200 ms between panes spaces out the starts; an interrupt ends the loop
						// and leaves any remaining panes unstarted.
						Thread.sleep(200);
					}
				}
			} catch (InterruptedException e) {

			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... vals) {

			super.onProgressUpdate(vals);
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Cleared on the UI thread once every requested pane has been started, which lets
			// flings and popup items switch channels again.
			PlayVideo.this.setPlayVideoTaskRun(0);
			super.onPostExecute(result);
		}

	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	private ViewDirection curSelViewDirection;
	/**
	 * Filled from the intent in onCreate; an mIP with no dot selects the first branch of the
	 * stream button.
	 */
	public static String mIP;
	public static short mPort;
	public static String user;
	public static String pwd;
	/**
	 * Pane ids as first parsed from the channel list, -1 where fewer than four were found.
	 */
	private int[] mAllSelectCameraID;
	public static int maxVideoNum = 4;
	/**
	 * Channel entries from the intent: index 3 and 4 hold the camera id, and text from index
	 * subChannelIndex on is the name.
	 */
	String[] mVideoChannel;
	/**
	 * Number of entries parsed and listed in dialogs; it must not exceed the length of
	 * mVideoChannel.
	 */
	int mCamCount = 0;
	private boolean mLongTouch = false;
	private boolean mLongTouchMenu = false;
	public static int mCamIDIndex;
	/**
	 * Camera id of the enlarged pane, -1 when none is enlarged; the audio and stream buttons do
	 * nothing while it is -1, and PTZ touches are ignored.
	 */
	public static int mCamID = -1;
	public static int mPlayModel = 0;
	public static String mChannelName = "无视频图像";
	/**
	 * Connection object from the intent, used to send PTZ commands and audio.
	 */
	public static RecvData Recvdata;
	/**
	 * When 1, PTZ commands go to channel 0 instead of mCamID.
	 */
	public static int DeviceType = 0;
	public static final String recvdata = null;


	private View mBarView;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mBarViewWidth;
	/**
	 * Start index of the channel name in each entry.
	 */
	public static int subChannelIndex = 7;
	public static int mStartY = 0, mStartX = 0;
	public float xposDown;
	public float yposDown;
	
	VView vv;
	private GestureDetector mGestureDetector;
	private Thread mCollectThread;
	private Thread mRecThread;

	private Socket mControlSocket;
	private TextView mUp, mDown, mLeft, mRight;
	private TextView mZoomAdd, mZoomSu, mIrisAdd, mIrisSu, mFocusAdd, mFocusSu;
	private Button btn_ulaw;
	private Button btn_stream;
	ChildVView cldView, cldView1, cldView2, cldView3;
	ChildVView curCldView;
	ChildGroup cldgroup;
	public static String iniFileName = "/sdcard/binaray.bin";
	/**
	 * Set when leaving; the playback and microphone loops stop when they see it.
	 */
	public static boolean stop = false;
	/**
	 * true while a pane is being stopped for a stream change, and cleared before it restarts.
	 */
	public static boolean changestream = false;
	AudioTrack track;
	/**
	 * Keeps the microphone loop running; clearing it ends the loop within one sleep and one read.
	 */
	public static boolean ulawRunning = false;
	/**
	 * Stream setting, 1 or 0, switched by the stream button and reset to 1 when an enlarged pane
	 * shrinks or the session ends.
	 */
	public static int stream = 1;
	private int mPlayVideoTaskRun = 0;

	public static Lock lock = new ReentrantLock();
	// ring of 20 received audio frames
	public static short[][] audio = new short[20][7000];
	/**
	 * Sample count of each frame in audio; the playback loop copies this many samples from every
	 * frame.
	 */
	public static int Len = 0;
	/**
	 * Ring index of the next frame to play; it wraps from 19 to 0.
	 */
	public static int playpos = 0;
	public static int recvpos = 0;
	
	/**
	 * Static so that onWindowFocusChanged measures only once; onCreate clears it for each new
	 * instance.
	 */
	public static boolean alreadyShow = false;

	/**
	 * Microphone loop started by the audio button: it records 16-bit mono samples at 8000 Hz,
	 * encodes each read with G711 and sends a header and then the payload through Recvdata until
	 * stop is set or ulawRunning is cleared.
	 */
	Runnable Collectrunnable = new Runnable() {

		@Override
		public void run() {

			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			int frequency = 8000;
			int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
			int bufferSize = AudioRecord.getMinBufferSize(frequency,
					channelConfiguration, audioEncoding);
			int cameraID = 0;
			// One read is at most 1024 samples, and the output buffer holds one encoded byte per
			// sample.
			int frameSize = 1024;
			short[] buffer = new short[frameSize];
			byte[] outbuffer = new byte[frameSize];
			AudioRecord r = null;
			@SuppressWarnings("unused")
			FileOutputStream fs = null;
			try {
				// 指定路径创建文件
				fs = new FileOutputStream(iniFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// cameraID is fixed at 0, so the recorder is created and started every time the loop
			// runs.
			if (cameraID == 0) {
				r = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
						channelConfiguration, audioEncoding, bufferSize);
				r.startRecording();
			}
			int number = 0;
			while (!PlayVideo.stop) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				// The flag is checked after each 200 ms sleep, so turning audio off ends the loop
				// before the next read.
				if (ulawRunning == false) {
					break;
				}
				number = r.read(buffer, 0, frameSize);
				if (number > 0) {
					// number is a sample count; the length passed is in bytes, so 1024 samples are
					// passed as 2048.
					G711.audio_enc_alow(outbuffer, buffer,
							(short) (number * 2));
					// 6-byte header: command, reserved, camera id, total length
					ByteBuffer headbuf = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
					headbuf.put((byte) 101);
					headbuf.put((byte)0);
					headbuf.putShort((short)PlayVideo.mCamID);
					// The length field counts the header too: a 1024-sample read gives 1030, with
					// 1024 payload bytes following.
					headbuf.putShort((short)(number + 6));
					Recvdata.OnSendAudio(0, headbuf.array(), 6);
					Recvdata.OnSendAudio(0, outbuffer, number);
				}
			}
			
			// Reached on both exits, so the recorder is stopped and released every time the loop
			// ends.
			r.stop();
			r.release();
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Playback loop draining the static audio ring into VView's track until stop is set.
	 */
	Runnable mRecvData = new Runnable() {
		// Number of frames played since this thread started, compared against the receive count in
		// ChildVView.
		int ict = 0;
		@Override
		public void run() {

			while (!PlayVideo.stop) {
				// One stored frame is played each time the receive count in ChildVView is ahead of
				// the local count. A pass plays at most one frame, so there is one frame per 100 ms
				// sleep at most.
				if (ict < ChildVView.iCount) {
					// Each frame is copied into a new array of Len samples before the write, so
					// the ring slot can be refilled meanwhile.
					int ilen = Len;
					short outdata[] = new short[ilen];
					System.arraycopy(audio[playpos], 0, outdata, 0, ilen);
					VView.track.write(outdata, 0, ilen);
					playpos++;
					// The wrap at 20 matches the 20 rows of audio.
					if (playpos >= 20) {
						playpos = 0;
					}
					ict++;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	};

	private void findViews() {
		mUp = (TextView) findViewById(R.id.up);
		mDown = (TextView) findViewById(R.id.down);
		mLeft = (TextView) findViewById(R.id.left);
		mRight = (TextView) findViewById(R.id.right);
		mZoomAdd = (TextView) findViewById(R.id.zoomadd);
		mZoomSu = (TextView) findViewById(R.id.zoomsu);
		mIrisAdd = (TextView) findViewById(R.id.irisadd);
		mIrisSu = (TextView) findViewById(R.id.irissu);
		mFocusAdd = (TextView) findViewById(R.id.focusadd);
		mFocusSu = (TextView) findViewById(R.id.focusaddsu);
		mBarView = findViewById(R.id.buttonbar);
	}

	private void InitSpeakButtons() {
		// The button label shows the action a tap will take next.
		btn_ulaw = (Button) findViewById(R.id.begin);
		btn_ulaw.setText("声音");
		btn_ulaw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips ulawRunning and the label. Turning it on starts the capture loop, which
				// exits as soon as the flag is false.
				if (PlayVideo.mCamID == -1) {
					return;
				}
				if (ulawRunning == true) {
					ulawRunning = false;
					btn_ulaw.setText("声音");
				} else {
					ulawRunning = true;
					btn_ulaw.setText("停止");
					mCollectThread = new Thread(Collectrunnable);
					mCollectThread.start();
				}
			}
		});
	}

	/**
	 * The stream button acts only when a pane is enlarged and mCamID matches it. It stops the
	 * pane, flips stream between 1 and 0 and restarts the pane in the task's post step; if the
	 * pane does not reach END within 10 seconds, stream and the label are set back.
	 */
	private void InitStreamButtons() {
		btn_stream = (Button) findViewById(R.id.stream);
		btn_stream.setText("高清");
		btn_stream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PlayVideo.mCamID == -1) {
					return;
				}
				if (PlayVideo.this.curCldView == null) {
					return;
				}
				if (PlayVideo.mCamID != PlayVideo.this.curCldView.getCameraID()) {
					return;
				}
				// Each switch below waits for the view to stop off the UI thread, then acts on it.
				final ChildVView view = PlayVideo.this.curCldView;

				// An address without a dot takes the first branch, which only ever moves stream
				// from 0 to 1.
				boolean isp2p = mIP.indexOf(".") >= 0 ? false : true;
				if (isp2p == true) {
					if (stream == 0) {
						stream = 1;
						btn_stream.setText("高清");
						changestream = true;
						if (PlayVideo.this.curCldView.getPlayVideoState() == PlayVideoState.GOING) {
							PlayVideo.this.curCldView.setPlayVideoState(PlayVideoState.TERMINATED);
						}
						new WaitViewEndTask(view) {
							@Override
							protected void onPostExecute(Integer result) {
								changestream = false;
								if (view.getPlayVideoState() == PlayVideoState.END) {
									view.PlayVideo();
								}
								else {
									stream = 0;
									btn_stream.setText("普通");
								}
							}
						}.execute();
					}
				} else {
					// Moving from 1 to 0: stream stays 1 until the pane has stopped, and is set to
					// 0 just before the restart.
					if (stream == 1) {
						btn_stream.setText("普清");
						changestream = true;
						if (PlayVideo.this.curCldView.getPlayVideoState() == PlayVideoState.GOING) {
							PlayVideo.this.curCldView.setPlayVideoState(PlayVideoState.TERMINATED);
						}
						new WaitViewEndTask(view) {
							@Override
							protected void onPostExecute(Integer result) {
								stream = 0;
								changestream = false;
								if (view.getPlayVideoState() == PlayVideoState.END) {
									view.PlayVideo();
								} else {
									stream = 1;
									btn_stream.setText("高清");
								}
							}
						}.execute();
					} else {
						// Moving from 0 to 1: stream is set at once, so the restart uses setting
						// 1.
						stream = 1;
						btn_stream.setText("高清");
						changestream = true;
						if (PlayVideo.this.curCldView.getPlayVideoState() == PlayVideoState.GOING) {
							PlayVideo.this.curCldView.setPlayVideoState(PlayVideoState.TERMINATED);
						}
						new WaitViewEndTask(view) {
							@Override
							protected void onPostExecute(Integer result) {
								changestream = false;
								if (view.getPlayVideoState() == PlayVideoState.END) {
									view.PlayVideo();
								}
								else
								{
									stream = 0;
									btn_stream.setText("普通");
								}
							}
						}.execute();
					}
				}
			}
		});
	}

	/**
	 * Commands are sent as ordinal values, so the order here is the wire code: UP is 0 and STOP is
	 * 10. Reordering or inserting constants changes what the device receives.
	 */
	public enum NETOPERATE {
		UP, DOWN, LEFT, RIGHT, FOCUSFAR, FOCUSNEAR, ZOOMWIDE, ZOOMTELE, IRISCLOSE, IRISOPEN, STOP, GET, SET, AUTOSCAN, MANUALSCAN, WIPER, LIGHT, OK, NO
	}

	/**
	 * One listener serves all ten PTZ buttons. A press sends a command and swaps the button icon;
	 * a release sends STOP and restores it. Nothing is sent unless a pane is enlarged and mCamID
	 * is not -1, and every touch is consumed either way.
	 */
	private void bindListener() {
		View.OnTouchListener listener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (curSelViewDirection != ViewDirection.OUTSIDEUNKNOWN
						&& PlayVideo.mCamID != -1) {
					int id = v.getId();

					switch (id) {
					case R.id.up:
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Drawable draw = getResources().getDrawable(
									R.drawable.ud);
							mUp.setCompoundDrawablesWithIntrinsicBounds(null,
									draw, null, null);
							try {
								// Device type 1 takes commands on channel 0; other types take them
								// for the enlarged pane's camera id.
								if (PlayVideo.DeviceType == 1) {
            						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.UP.ordinal());
            					} else {
            						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.UP.ordinal());
            					}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {							
							Drawable draw = getResources().getDrawable(
									R.drawable.uu);
							mUp.setCompoundDrawablesWithIntrinsicBounds(null,
									draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.STOP.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.STOP.ordinal());
        					}
						}
						break;
					case R.id.down:
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Drawable draw = getResources().getDrawable(
									R.drawable.dd);
							mDown.setCompoundDrawablesWithIntrinsicBounds(null,
									draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.DOWN.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.DOWN.ordinal());
        					}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Drawable draw = getResources().getDrawable(
									R.drawable.du);
							mDown.setCompoundDrawablesWithIntrinsicBounds(null,
									draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.STOP.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.STOP.ordinal());
        					}
						}
						break;
					case R.id.left:
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Drawable draw = getResources().getDrawable(
									R.drawable.ld);
							mLeft.setCompoundDrawablesWithIntrinsicBounds(null,
									draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.LEFT.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.LEFT.ordinal());
        					}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Drawable draw = getResources().getDrawable(
									R.drawable.lu);
							mLeft.setCompoundDrawablesWithIntrinsicBounds(null,
									draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.STOP.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.STOP.ordinal());
        					}											
						}
						break;
					case R.id.right:
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Drawable draw = getResources().getDrawable(
									R.drawable.rd);
							mRight.setCompoundDrawablesWithIntrinsicBounds(null,
									draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.RIGHT.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.RIGHT.ordinal());
        					}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Drawable draw = getResources().getDrawable(
									R.drawable.ru);
							mRight.setCompoundDrawablesWithIntrinsicBounds(null,
									draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.STOP.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.STOP.ordinal());
        					}
						}
						break;
					case R.id.zoomadd:
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Drawable draw = getResources().getDrawable(
									R.drawable.ad);
							mZoomAdd.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						// The zoomadd button sends ZOOMTELE and zoomsu sends ZOOMWIDE.
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.ZOOMTELE.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.ZOOMTELE.ordinal());
        					}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Drawable draw = getResources().getDrawable(
									R.drawable.au);
							mZoomAdd.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.STOP.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.STOP.ordinal());
        					}
						}
						break;
					case R.id.zoomsu:
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Drawable draw = getResources().getDrawable(
									R.drawable.sd);
							mZoomSu.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.ZOOMWIDE.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.ZOOMWIDE.ordinal());
        					}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Drawable draw = getResources().getDrawable(
									R.drawable.su);
							mZoomSu.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.STOP.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.STOP.ordinal());
        					}
						}
						break;
					case R.id.irisadd:
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Drawable draw = getResources().getDrawable(
									R.drawable.ad);
							mIrisAdd.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						// The irisadd button sends IRISCLOSE and irissu sends IRISOPEN.
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.IRISCLOSE.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.IRISCLOSE.ordinal());
        					}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Drawable draw = getResources().getDrawable(
									R.drawable.au);
							mIrisAdd.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.STOP.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.STOP.ordinal());
        					}
						}
						break;
					case R.id.irissu:
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Drawable draw = getResources().getDrawable(
									R.drawable.sd);
							mIrisSu.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.IRISOPEN.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.IRISOPEN.ordinal());
        					}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Drawable draw = getResources().getDrawable(
									R.drawable.su);
							mIrisSu.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.STOP.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.STOP.ordinal());
        					}
						}
						break;
					case R.id.focusadd:
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Drawable draw = getResources().getDrawable(
									R.drawable.ad);
							mFocusAdd.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						// The focusadd button sends FOCUSFAR and focusaddsu sends
        						// FOCUSNEAR.
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.FOCUSFAR.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.FOCUSFAR.ordinal());
        					}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Drawable draw = getResources().getDrawable(
									R.drawable.au);
							mFocusAdd.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.STOP.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.STOP.ordinal());
        					}
						}
						break;
					case R.id.focusaddsu:
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Drawable draw = getResources().getDrawable(
									R.drawable.sd);
							mFocusSu.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.FOCUSNEAR.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.FOCUSNEAR.ordinal());
        					}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Drawable draw = getResources().getDrawable(
									R.drawable.su);
							mFocusSu.setCompoundDrawablesWithIntrinsicBounds(
									null, draw, null, null);
							if (PlayVideo.DeviceType == 1) {
        						PlayVideo.Recvdata.OnOperatePTZ(0, NETOPERATE.STOP.ordinal());
        					} else {
        						PlayVideo.Recvdata.OnOperatePTZ(PlayVideo.mCamID, NETOPERATE.STOP.ordinal());
        					}
						}
						break;
					default:
						break;
					}
				}
				return true;
			}
		};
		findViewById(R.id.up).setOnTouchListener(listener);
		findViewById(R.id.down).setOnTouchListener(listener);
		findViewById(R.id.left).setOnTouchListener(listener);
		findViewById(R.id.right).setOnTouchListener(listener);
		findViewById(R.id.zoomadd).setOnTouchListener(listener);
		findViewById(R.id.zoomsu).setOnTouchListener(listener);
		findViewById(R.id.irisadd).setOnTouchListener(listener);
		findViewById(R.id.irissu).setOnTouchListener(listener);
		findViewById(R.id.focusadd).setOnTouchListener(listener);
		findViewById(R.id.focusaddsu).setOnTouchListener(listener);
	}

	/**
	 * Photo buttons are drawn half transparent over the video.
	 */
	private void setDefaultButton(Button button) {
		button.setText("拍照");
		button.setAlpha(0.5f);
		button.setTextColor(Color.BLUE);
	}

	/**
	 * Places each photo button 20 pixels from the left of its quadrant and 60 pixels above its
	 * bottom edge. With a pane area 1100 wide and 720 high, the top right button goes to (570,
	 * 300).
	 */
	public void adjustPhotos() {
		int hei = getScreenHeight();
		int wid = 0;
		if (getBarViewMode() == 0) {
			wid = getScreenWidth() - getBarViewWidth();
		} else {
			wid = getScreenWidth();
		}
		for (int i = 0; i < btnPhotosAndChildVView.size(); i++) {
			ChildVView view = btnPhotosAndChildVView.valueAt(i);
			View button = findViewById(btnPhotosAndChildVView.keyAt(i));
			if (view.getDestDirection() == ViewDirection.UPLEFT) {
				adjustButtonPos(button, 20, hei / 2 - 60);
			} else if (view.getDestDirection() == ViewDirection.UPRIGHT) {
				adjustButtonPos(button, wid / 2 + 20, hei / 2 - 60);
			} else if (view.getDestDirection() == ViewDirection.DOWNLEFT) {
				adjustButtonPos(button, 20, hei - 60);
			} else if (view.getDestDirection() == ViewDirection.DOWNRIGHT) {
				adjustButtonPos(button, wid / 2 + 20, hei - 60);
			}
		}
	}

	/**
	 * The current size is kept and only the margins change: left and top are x and y, while right
	 * and bottom are x plus width and y plus height.
	 */
	public void adjustButtonPos(View view, int x, int y) {
		MarginLayoutParams margin = new MarginLayoutParams(view.getLayoutParams());
		margin.setMargins(x, y, x + margin.width, y + margin.height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				margin);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Adds the photo button layer and maps each button id to its pane in the fixed pane order;
	 * adjustPhotos, updateChildVView and TakePhotoTask look panes up through this map.
	 */
	public boolean createTakePhotos() {
		RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		View photoview = View.inflate(this, R.layout.photos, null);
		this.addContentView(photoview,layparam);
		Button btn = (Button) findViewById(R.id.takephoto1);
		setDefaultButton(btn);
		Button btn1 = (Button) findViewById(R.id.takephoto2);
		setDefaultButton(btn1);
		Button btn2 = (Button) findViewById(R.id.takephoto3);
		setDefaultButton(btn2);
		Button btn3 = (Button) findViewById(R.id.takephoto4);
		setDefaultButton(btn3);
		OnClickListener photoButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TakePhotoTask task = new TakePhotoTask();
				task.execute(v.getId());
			}
		};
		btn.setOnClickListener(photoButtonListener);
		btn1.setOnClickListener(photoButtonListener);
		btn2.setOnClickListener(photoButtonListener);
		btn3.setOnClickListener(photoButtonListener);
		btnPhotosAndChildVView.put(R.id.takephoto1, cldView);
		btnPhotosAndChildVView.put(R.id.takephoto2, cldView1);
		btnPhotosAndChildVView.put(R.id.takephoto3, cldView2);
		btnPhotosAndChildVView.put(R.id.takephoto4, cldView3);
		return true;
	}

	/**
	 * Returns the file path of a media content URI when the query finds exactly one row, and null
	 * otherwise. A null cursor throws IllegalArgumentException, and the cursor is closed in every
	 * case once obtained.
	 */
	private String getFilePathByContentResolver(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		String filePath = null;
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		try {
			if (c.getCount() == 1 && c.moveToFirst()) {
				filePath = c.getString(c
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	}

	/**
	 * Saves the pane's current frame to the media store and returns a code: 0 saved, 1 no pane or
	 * empty pane, 2 external storage not mounted, 3 no frame to copy, 4 the insert failed.
	 */
	public int takePhoto(ChildVView view) {
		if (view != null && view.getCameraID() != -1) {

			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return 2;
			} else {
				Bitmap bitmap = view.copyBitmap();
				if (null == bitmap)
					return 3;

				String urlImage = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, "IPC", "IPC");
				
				if (urlImage == null) {
					return 4;
				}

				Log.i("new photo URL:", urlImage);
				String absolutepath = getFilePathByContentResolver(this, Uri.parse(urlImage));
				// The frame is written to the media store first, and the broadcast then asks the
				// media scanner to index the file path looked up from the returned content URI,
				// when the lookup found one.
				if (absolutepath != null) {
					Uri uri = Uri.fromFile(new File(absolutepath));
					Log.i("new photo URI:", absolutepath);
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(uri);
					sendBroadcast(intent);
				}
			}
		} else {
			return 1;
		}
		return 0;
	}

	public class TakePhotoTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... param) {
			// The button id passed to execute selects the pane through btnPhotosAndChildVView.
			return takePhoto(btnPhotosAndChildVView.get(param[0]));
		}

		@Override
		protected void onProgressUpdate(Integer... vals) {
			super.onProgressUpdate(vals);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Codes 1, 3 and 4 all get the same generic failure toast; only code 2 has its own
			// message.
			if (result == 0) {
				Toast.makeText(PlayVideo.this, "拍照成功", Toast.LENGTH_SHORT).show();
			} else if (result == 2) {
				Toast.makeText(PlayVideo.this, "拍照失败--没有发现外置SD卡", Toast.LENGTH_SHORT).show();
			} else 
			{
				Toast.makeText(PlayVideo.this, "拍照失败", Toast.LENGTH_SHORT).show();
			}			
			
		}
	}
	
	/**
	 * Maps each photo button id to its pane; filled once in createTakePhotos.
	 */
	public SparseArray<ChildVView> btnPhotosAndChildVView = new SparseArray<ChildVView>();

	public int nBackCount = 0;
	/**
	 * Turns gestures into pane actions: long press opens a function popup, fling pages channels,
	 * and double tap toggles enlargement of the touched quadrant.
	 */
	public class CustomGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		private Context mContext;
		ViewDirection mPopupArea;
		ArrayAdapter<String> mAdapter;
		PopupWindow mPopupwindow;
		int mPopupFlag;
		/**
		 * Row is chosen by judgePopupFuncMode: 0 four-pane with bar shown, 1 enlarged with bar
		 * shown, 2 four-pane with bar hidden, 3 enlarged with bar hidden. Column 0 toggles
		 * enlargement, 1 toggles the bar, 2 pages back and 3 forward, by four panes in rows 0 and
		 * 2 and by one in rows 1 and 3.
		 */
		final String[][] datalist = {   
						{ "放大", "全屏", "前四路", "后四路" }, 
						{ "初始", "全屏", "前一路", "后一路" }, 
						{ "放大", "退出全屏", "前四路", "后四路" }, 
						{ "初始", "退出全屏", "前一路", "后一路" } 
						};
		
		public CustomGestureListener(Context context) {

			mContext = context;	
			mPopupFlag = 0;
		}

		/**
		 * Records the quadrant the popup acts on and shows the list for the current layout row,
		 * centred over the top left pane.
		 */
		public void initPopWindow(ViewDirection area){
			mPopupArea = area;
			int stat = judgePopupFuncMode();
			if (stat > 3) {
				return;
			} else {
				// mPopupFlag stays 1 while a popup is open, so another long press does not stack a
				// second one; dismissal, the back key and an item click set it back to 0.
				if (mPopupFlag == 0) {
					mPopupFlag = 1;
					View contentview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popfunc, null);
					contentview.setBackgroundColor(Color.RED);
					mPopupwindow = new PopupWindow(findViewById(R.layout.playvideo), 150, LayoutParams.WRAP_CONTENT);
					mPopupwindow.setContentView(contentview);
					ListView popfunclist = (ListView) contentview.findViewById(R.id.popfunclist);
					mAdapter = new ArrayAdapter<String>(PlayVideo.this,R.layout.poplist, R.id.popfuncname, datalist[stat]);
					popfunclist.setAdapter(mAdapter);
					mPopupwindow.setFocusable(true);
					mPopupwindow.setBackgroundDrawable(new ColorDrawable());
					mPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener () {
								@Override
								public void onDismiss() {
									mPopupFlag = 0;
								}
					});
					popfunclist.setFocusableInTouchMode(true);
					popfunclist.setOnKeyListener(new OnKeyListener() {
								@Override
								public boolean onKey(View v, int keyCode,
										KeyEvent event) {
									switch (keyCode) {
									case KeyEvent.KEYCODE_BACK:
										if (mPopupwindow != null && mPopupwindow.isShowing()) {
											mPopupwindow.dismiss();
											mPopupwindow = null;
											mPopupFlag = 0;
										}
										break;
									default:
										break;
									}
									return false;
								}
							});
					popfunclist.setOnItemClickListener(new OnItemClickListenerImpl());
					mPopupwindow.showAtLocation(cldView, Gravity.CENTER, 0, 0);
				}
			}
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		/**
		 * Raw coordinates go through calculateDirection, so a long press over the bar opens no
		 * popup.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			
			float x = e.getRawX();
			float y = e.getRawY();
			ViewDirection vd = calculateDirection(x, y);
			if (vd != ViewDirection.OUTSIDEUNKNOWN)
				initPopWindow(vd);
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean bDispose = false;
			// Paging is refused while a start task is still running.
			if (getPlayVideoTaskRun() != 0) { 
				Toast.makeText(PlayVideo.this, "[忙]请稍后再试", Toast.LENGTH_SHORT).show();
				return false;
			}
			// A horizontal move of more than 120 pixels counts: moving from x 500 to x 300 gives
			// 200, so panes page forward; moving right pages backward. Smaller moves fall through
			// to the default handling.
			if (e1.getX() - e2.getX() < -120) {
				bDispose = true;
				ViewDirection direction = getCurSelViewDirection();
				if (direction != ViewDirection.OUTSIDEUNKNOWN) {
					switchCameraBefore(direction);
				} else { 
					switchFourCamerasBefore();
				}
			} else if (e1.getX() - e2.getX() > 120) {
				bDispose = true;
				ViewDirection direction = getCurSelViewDirection();
				if (direction != ViewDirection.OUTSIDEUNKNOWN) {
					switchCameraAfter(direction);
				} else { 
					switchFourCamerasAfter();
				}
			}
			if (bDispose)
				return true;
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/**
		 * A double tap inside the video area toggles the pane in that quadrant and resets the back
		 * counter; outside it gets the default result.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean bDispose = false;
			float x = e.getRawX();
			float y = e.getRawY();
			ViewDirection vd = calculateDirection(x, y);
			if (vd == ViewDirection.OUTSIDEUNKNOWN) {
				bDispose = super.onDoubleTap(e);
			} else {
				updateChildVView(vd);
				nBackCount = 0;
			}
			return bDispose;
		}

		private class OnItemClickListenerImpl implements OnItemClickListener {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("popupfunc", "ItemClick");
				String funcName = mAdapter.getItem(position);
				if (funcName == null || funcName.length() == 0) {
					if (mPopupwindow != null && mPopupwindow.isShowing()) {
						mPopupwindow.dismiss();
					}
					return;
				}
				Log.i("popupfunc", funcName);
				doPopupFuncByName(funcName);
				
				if (mPopupwindow != null) {
					mPopupwindow.dismiss();
				}
				if (mPopupFlag != 0) {
					mPopupFlag = 0;
				}
			}
			
			/**
			 * Runs the action matching funcName unless a start task is running; the result is 0
			 * either way.
			 */
			public int doPopupFuncByName(String funcName) {
				if (getPlayVideoTaskRun() != 0) { 
					Toast.makeText(PlayVideo.this, "[忙]请稍后再试", Toast.LENGTH_SHORT).show();
					return 0;
				}
				// Rows 2 and 3 repeat the texts of rows 0 and 1 in every column but column 1, so
				// these eight comparisons cover every entry; a label changed in one row must be
				// changed in each row that repeats it.
				if (funcName.equals(datalist[0][0])) { 				
					updateChildVView(mPopupArea);
				} else if (funcName.equals(datalist[1][0])) { 
					updateChildVView(mPopupArea);
					nBackCount = 0;
				} else if (funcName.equals(datalist[0][1])) { 
					onFullScreen();
				} else if (funcName.equals(datalist[2][1])) {
					onFullScreen();
				} else if (funcName.equals(datalist[0][2])) { 
					switchFourCamerasBefore();
				} else if (funcName.equals(datalist[1][2])) { 
					switchCameraBefore(mPopupArea);
				} else if (funcName.equals(datalist[0][3])) { 
					switchFourCamerasAfter();
				} else if (funcName.equals(datalist[1][3])) { 
					switchCameraAfter(mPopupArea);
				}
				return 0;
			}
		}
	}

	/**
	 * Returns 1 or 3 when a pane is enlarged and 0 or 2 otherwise, the lower value when the bar is
	 * visible; the result indexes datalist.
	 */
	public int judgePopupFuncMode() {
		return getCurSelViewDirection() != ViewDirection.OUTSIDEUNKNOWN ? getBarViewMode() == 0 ? 1 : 3
				: getBarViewMode() == 0 ? 0 : 2;
	}
	
	/**
	 * Shows or hides the bar and the stream button together with the window's fullscreen and
	 * no-limits flags: true gives a full window with both hidden, false restores both.
	 */
	private ViewListener mViewListener = new ViewListener() {
		
		@Override
		public void showView(boolean isShow) {
			if (isShow) {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(params);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				mBarView.setVisibility(View.GONE);
				btn_stream.setVisibility(View.GONE);
			} else {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(params);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				mBarView.setVisibility(View.VISIBLE);
				btn_stream.setVisibility(View.VISIBLE);
			}
		}
	};
	
	public short[] seg_end = { 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF,
			0x3FFF, 0x7FFF };

}
