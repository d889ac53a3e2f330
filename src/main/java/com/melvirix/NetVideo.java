/*
 * Lists saved recorder entries kept in a private serialized file, lets the user add, edit or
 * delete them, and connects to the chosen one. At creation the file is read into fileLogMsg and,
 * when it holds no entries, seeded with a default entry; the list rows are built from it by
 * getData. Connect starts run() on a worker thread, which opens the device through recvdata by one
 * of three routes picked from the address text, turns the reply buffer into channel labels, and
 * posts a result code to myHandler. On success the handler passes the address, credentials, labels
 * and recvdata to PlayVideo and closes this screen, while selectConnInfo stops a second connect
 * for the same row while one is pending.
 */
package com.melvirix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also the Runnable that startThread launches; run reads selected and fileLogMsg on the worker
 * thread and fills mIP, mPort, user, pwd, displaystr, Dev_Num and DEV_Type, which myHandler reads
 * afterwards.
 */
public class NetVideo extends ListActivity implements Runnable {
	/**
	 * Values of Message.what posted by run, startThread and the button listener, and dispatched in
	 * myHandler.handleMessage.
	 */
	protected static final int GUINETFAILMSG = 0x101;  //通信失败
	protected static final int GUINETSUCCESSMSG = 0x102;  //通信成功
	protected static final int GUILOGFAIL = 0x103;    //密码错误
	protected static final int GUINULLDVR = 0x104;
	protected static final int GUINULLNOLOGIN = 0x105;

	/**
	 * Bundle keys under which extras are put for the DvrMsg and PlayVideo screens started from
	 * here.
	 */
	public  static final String SER_KEY = "com.melvirix.ser";   //序列化
	public  static final String STREAMIP = "com.melvirix.ip";
	public  static final String STREAMPORT = "com.melvirix.port";
	public  static final String STREAMUS = "com.melvirix.us";
	public  static final String STREAMPWD = "com.melvirix.pwd";
	public  static final String DISPLAYCHANNEL = "com.melvirix.channel";
	public  static final String CAMIDINDEX = "com.melvirix.camid";
	public  static final String CAM_COUNT = "com.melvirix.camcount";
	public  static final String DEVICETYPE = "com.melvirix.devicetype";
	public  static final String VIDEOWIDTH = "com.melvirix.width";
	public  static final String VIDEOHEIGHT = "com.melvirix.height";
	public  static final String TYPE = "com.melvirix.tyep";
	public  static final String SELEDINDEX = "com.melvirix.seledindex";
	/**
	 * Name of the private app file holding the serialized FileLogMsg; set in onCreate before
	 * ReadLogMsg and reused when a delete saves the list.
	 */
	public  static String iniFileName = "";
	/**
	 * Device session object: started in onCreate, driven by run, released on exit and handed to
	 * PlayVideo as a Serializable extra.
	 */
	public RecvData recvdata=new RecvData();
	
	private TextView connect;
	private TextView exit;
	private TextView add;
	private TextView modify;
	private TextView del;
	private TextView about;
	private ProgressDialog progressDialog;
	// user start
	private String mIP;
	private short mPort;
	private String user;
	private String pwd;
	private int mCamIDIndex;
	DataOutputStream dos;
	DataInputStream dis;
	//--------------
	private CheckedTextView last=null;
	private FileLogMsg fileLogMsg = new FileLogMsg();
	// user start -----------------
	private int mWidth=0;
	private int mHeight=0;
	/**
	 * Row index of the chosen entry, or -1 when none; set back to -1 after a delete because the
	 * rows shift.
	 */
	private int selected=-1;
	private short DATA_START = 6;
	/**
	 * Channel labels filled by run for PlayVideo; the array length caps how many labels run keeps.
	 */
	public String[] displaystr = new String[]{"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
	private int  Dev_Num=0;  //当前设备数
	private int  DEV_Type=0;  //设备类型  0：画面分割器  1.IPC
	
	/*---------------------全局变量---------------------
	 * selectConnInfo的键是第几行,值为1表示被选过了.
	 * 
	 */	
	SparseArray<Integer> selectConnInfo = new SparseArray<Integer>();
	
	/**
	 * Marks a row as having a connect in progress; startThread calls it before launching the
	 * worker.
	 */
	public void updateConnInfo(int selected, int value) {
		selectConnInfo.put(selected, value);
	}
	
	/**
	 * True while the row has a pending connect, which makes startThread ignore a repeated tap.
	 */
	public boolean existConnInfo(int selected) {
		if (selectConnInfo.get(selected) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Lets the row be connected again; called from the result messages in myHandler and when
	 * InitDevice returns 0.
	 */
	public void clearConnInfo(int selected) {
		if (selectConnInfo.get(selected) != null) {			
			selectConnInfo.delete(selected);
		}	
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 保持屏幕常亮
        // A window feature must be requested before setContentView, so this precedes the layout
        // call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);   //无标题        
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  //全屏模式
        setContentView(R.layout.main);
        iniFileName = "dvrlog.dat";
        // Loading first lets WriteLogMsg see whether any entry exists and add a default one only
        // when the file is empty or unreadable.
        ReadLogMsg();
        WriteLogMsg();
        // The session is started before any connect can reach InitDevice in run.
        recvdata.start(4);
        // Each row maps title to the entry name and info to its address, one row per entry below
        // DvrCount.
        SimpleAdapter adapter = new SimpleAdapter(this, getData(), R.layout.vlist, new String[] { "title", "info", "img" }, new int[] { R.id.title, R.id.info, R.id.img });
        setListAdapter(adapter);
        ListView listView = getListView();
        listView.setItemsCanFocus(true);
        
        findViews();
        bindListener();
        bindSelectedListener();
        setListSeledIndex();
    }
    
    private void findViews() {
    	connect = (TextView)findViewById(R.id.connect);
    	exit = (TextView)findViewById(R.id.exit);
    	add = (TextView)findViewById(R.id.add);
    	modify =  (TextView)findViewById(R.id.modify);
    	del =  (TextView)findViewById(R.id.del);
    	about =  (TextView)findViewById(R.id.about);
    }

    private void bindListener() {
    	// One listener serves all six buttons: press turns a button orange and release turns it
    	// white and does the action, except connect, which acts on press.
    	View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With a single entry, that entry counts as chosen even if no row was tapped.
				if ( fileLogMsg.DvrCount == 1) {
					selected = 0;
				}
				switch (v.getId()) {
				case R.id.connect: {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						connect.setBackgroundColor(getResources().getColor(R.color.orange));
						startThread();
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						connect.setBackgroundColor(getResources().getColor(R.color.white));
					}
					break;						
				}
				case R.id.add: {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {					
						add.setBackgroundColor(getResources().getColor(R.color.orange));
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						add.setBackgroundColor(getResources().getColor(R.color.white));
						
						// TYPE 0 asks the editor for a new entry; the whole FileLogMsg travels as
						// a Serializable extra and this screen closes.
						Intent intent = new Intent(NetVideo.this,DvrMsg.class);			
						Bundle mBundle = new Bundle();  
						mBundle.putSerializable(SER_KEY,fileLogMsg);
						mBundle.putShort(TYPE,(short) 0);		
						intent.putExtras(mBundle);
						startActivity(intent);
						NetVideo.this.finish();
					}
					break;
				}
				
				case R.id.del: {
			        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    		del.setBackgroundColor(getResources().getColor(R.color.orange));
			        }
			        else if (event.getAction() == MotionEvent.ACTION_UP) {
			        	del.setBackgroundColor(getResources().getColor(R.color.white));
			        	
			        	if (selected < 0) {
			        		 Message message = new Message();
			        		 message.what = GUINULLDVR;
			        	     myHandler.sendMessage(message);  
			        	}
			        	else {
			        		// The entry whose address equals the one seeded by WriteLogMsg is not
			        		// deleted; break leaves the switch with nothing changed.
			        		String  IP = "192.168.1.108";
			        		if( fileLogMsg.Logmsg[selected].Ip.equals(IP))
			        			break;
						    // Index 49 is nulled in place instead of shifting later entries.
						    if (selected == 49) {
							    fileLogMsg.Logmsg[selected]= null;
						    }else{
				        		// 后面的记录依次前移
				        		for (int i = selected; i<fileLogMsg.DvrCount - 1; i++) {
				        			fileLogMsg.Logmsg[i] = fileLogMsg.Logmsg[i+1];	
				        		}
						    }
						    
			        		fileLogMsg.DvrCount -= 1;
			        		// The freed slot is cleared and the rebuilt list has no check mark.
			        		fileLogMsg.Logmsg[fileLogMsg.DvrCount] = null;
			        		selected = -1;
			        		// The shortened list is saved and the adapter rebuilt so row positions
			        		// match the new indices; if saving throws, the rows on screen stay as
			        		// they were.
			        		try{
		        				ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(openFileOutput(iniFileName, MODE_PRIVATE)));
		        				out.writeObject(fileLogMsg);		
		        				out.flush(); 
		        				out.close();
		        			
			        			SimpleAdapter adapter = new SimpleAdapter(NetVideo.this, getData(), R.layout.vlist, new String[] { "title", "info", "img" }, new int[] { R.id.title, R.id.info, R.id.img });
								setListAdapter(adapter);
			        		}catch(Exception e){
		        				e.printStackTrace();
		        			}
			        	}
			        }
			        break;
				}
				case R.id.modify: {					
					if (event.getAction() == MotionEvent.ACTION_DOWN) {					
						modify.setBackgroundColor(getResources().getColor(R.color.orange));
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						modify.setBackgroundColor(getResources().getColor(R.color.white));
						if (selected < 0) {
			        		 Message message = new Message();
			        		 message.what = GUINULLDVR;
			        	     myHandler.sendMessage(message);  
			        	}
						else {
							// TYPE 1 with SELEDINDEX asks the editor to change the entry at the
							// chosen row.
							Intent intent = new Intent(NetVideo.this,DvrMsg.class);			
							Bundle mBundle = new Bundle(); 
						    mBundle.putSerializable(SER_KEY,fileLogMsg);
						    mBundle.putShort(TYPE,(short) 1);
						    mBundle.putInt(SELEDINDEX, selected);
							intent.putExtras(mBundle);
							startActivity(intent);
							NetVideo.this.finish(); 
						}					
					}
					break;
				}				
				case R.id.exit: {				
					if (event.getAction() == MotionEvent.ACTION_DOWN) {					
						exit.setBackgroundColor(getResources().getColor(R.color.orange));
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						// The device session is released before this screen finishes.
						recvdata.Realse();
						exit.setBackgroundColor(getResources().getColor(R.color.white));
						finish();
					}
					break;
				}
				case R.id.about: {				
					if (event.getAction() == MotionEvent.ACTION_DOWN) {					
						about.setBackgroundColor(getResources().getColor(R.color.orange));
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						about.setBackgroundColor(getResources().getColor(R.color.white));
						WarnMsg("版本信息","手机客户端3.6.2","确定");
					}
					break;
				}
				
				}
				// Returning true consumes every touch event, so these views see no separate click.
				return true;
			}
		};
		
		findViewById(R.id.connect).setOnTouchListener(listener);
		findViewById(R.id.add).setOnTouchListener(listener);
		findViewById(R.id.exit).setOnTouchListener(listener);
		findViewById(R.id.modify).setOnTouchListener(listener);
		findViewById(R.id.del).setOnTouchListener(listener);
		findViewById(R.id.about).setOnTouchListener(listener);
    }
    
    @Override
	protected void onListItemClick(ListView parent, View view, int position, long id) {
    	// last holds the check mark of the row chosen before, so it is cleared before the new one
    	// is set.
    	if (last != null) {
    		last.setChecked(false);
    	}
		// Each row layout is expected to be a LinearLayout whose third child is the
		// CheckedTextView.
		CheckedTextView ctv = (CheckedTextView) ((LinearLayout)view).getChildAt(2);
		selected = position;
		ctv.setChecked(true);
		last = ctv;
		super.onListItemClick(parent, view, position, id);
	}
    
     @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   	
    	// Back shows a confirmation dialog; confirming kills the whole process rather than only
    	// finishing this screen.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定要退出吗?");
            builder.setTitle("提示");
            builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);   
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{	
		return super.onTouchEvent(event);
	}
	
	/**
	 * Builds one map per stored entry in index order, so a list position equals the Logmsg index
	 * that selected refers to.
	 */
	private List<Map<String, Object>> getData() 
    {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i=0; i<fileLogMsg.DvrCount; i++) {
        	Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", fileLogMsg.Logmsg[i].DvrName);
            map.put("info",  fileLogMsg.Logmsg[i].Ip);
            map.put("img", R.drawable.icon);
            list.add(map);
        }
        return list;
    }
	
	public void startThread() {
		// With no row chosen only a warning is posted; a row with a connect already pending is
		// ignored.
		if(selected < 0) {
			 Message message = new Message();
			 message.what = GUINULLDVR;
	         myHandler.sendMessage(message);	
		}
		else if (!existConnInfo(selected)) {		    
		    updateConnInfo(selected, 1);
			// run dismisses this dialog on its normal exits and on IOException.
			progressDialog = ProgressDialog.show(NetVideo.this, "请稍等", "正在链接中...", true);				
			new Thread(this).start();
		}	
	}  
 
	/**
	 * Runs on the worker thread: reads the chosen entry, opens the stream through recvdata and
	 * reports only by posting messages, leaving dialogs and screen changes to myHandler.
	 */
	public void run()  {
    	String  displayName;
    	try  {
		    mIP = fileLogMsg.Logmsg[selected].Ip;
			mPort = fileLogMsg.Logmsg[selected].Port;
		    user = fileLogMsg.Logmsg[selected].UserName;
			pwd = fileLogMsg.Logmsg[selected].PassWord;
			int recode=0;
			// InitDevice returning 0 ends the attempt quietly: the pending mark is cleared and no
			// message is posted.
			if(recvdata.InitDevice()==0){
			 	clearConnInfo(selected);
			 	progressDialog.dismiss();
			    return;
	        }
			// Reply buffer filled by the recvdata call; only its backing array is read, byte by
			// byte.
			ByteBuffer recvbuf=ByteBuffer.allocate(65535).order(ByteOrder.LITTLE_ENDIAN);
			// Route by address text: any dot means PlayDevice, otherwise up to 8 characters uses
			// PlayP2PDeviceRealtimeStream and longer text PlayJAP2PDeviceRealtimeStream, which
			// takes user and password before the address. Example: an 8-character ID with no dot
			// takes the second route, a 12-character one the third.
			if(mIP.indexOf(".")>=0){
				recode = recvdata.PlayDevice(fileLogMsg.Logmsg[selected].DvrName.getBytes(), fileLogMsg.Logmsg[selected].DvrName.getBytes().length, mIP.getBytes(), mIP.getBytes().length, user.getBytes(), user.getBytes().length,pwd.getBytes(), pwd.getBytes().length, mPort, 0, 0, 0, recvbuf.array());	
			}
			else if(mIP.length()<=8){
				recode = recvdata.PlayP2PDeviceRealtimeStream(fileLogMsg.Logmsg[selected].DvrName.getBytes(), fileLogMsg.Logmsg[selected].DvrName.getBytes().length, mIP.getBytes(), mIP.getBytes().length, user.getBytes(), user.getBytes().length,pwd.getBytes(), pwd.getBytes().length, mPort, 0, recvbuf.array());	
			}
			else{
				recode = recvdata.PlayJAP2PDeviceRealtimeStream(fileLogMsg.Logmsg[selected].DvrName.getBytes(), fileLogMsg.Logmsg[selected].DvrName.getBytes().length, user.getBytes(), user.getBytes().length,pwd.getBytes(), pwd.getBytes().length, mIP.getBytes(), mIP.getBytes().length, mPort, 0, recvbuf.array());	
			}
			Thread.sleep(200);
			// Byte 0 is the channel count; read as a signed byte, values of 128 or more become
			// negative and take the devnum<1 branch.
			int	devnum=recvbuf.array()[0];
			// Only 10000 counts as success; 10202 leads to the wrong-credentials warning and any
			// other code to the cannot-connect warning.
			if(recode!=10000){
				progressDialog.dismiss();
				Message message = new Message();
			    if(recode==10202){
				    message.what = GUILOGFAIL;	
				    myHandler.sendMessage(message);	
				}
			    else{
			    	message.what = GUINULLNOLOGIN;
				    myHandler.sendMessage(message);
			    }
				
			}
			else{
				if(devnum<1){
				    progressDialog.dismiss();
					Message message = new Message();
					message.what = GUILOGFAIL;	
			    	myHandler.sendMessage(message);				
				}
				else{
					// With one channel, the 36 bytes from offset 3 are decoded in the default
					// charset, and a colon together with IPC marks a single-camera device
					// (DEV_Type 1). With more channels DEV_Type keeps its current value, which
					// starts at 0.
					if(devnum==1){
						String model=new String(recvbuf.array(),3,36);
						if(model.indexOf(":")>=0){
							if(model.indexOf("IPC")>=0)
								DEV_Type=1;
							else
								DEV_Type=0;
						}
						else {
							DEV_Type=0;
						}
							
					}
						
					// A single camera gets one label made from the address.
					if(DEV_Type==1){
						Dev_Num=1;
						displaystr[0]=String.format("Cam%02d--%s", 1,mIP);				
					}
					else {
						int dsnum=0;
						// Each channel is a 38-byte record: a right flag followed by a 36-byte
						// name. Example: index 1 has its flag at byte 2 and name at bytes 3 to 38;
						// index 2 has its flag at 40 and name at 41 to 76. Only channels whose
						// flag is 1 get a label, numbered by index, until displaystr is full.
						for(int index=1;index<=devnum;index++){
							byte[] SockBuf = new byte[36];	
							System.arraycopy(recvbuf.array(), 1+(index-1)*36+index*2 ,SockBuf, 0, 36);
							int dwRight=recvbuf.array()[1+(index-1)*37+index];
							displayName=new String(SockBuf,"GB2312");
							if(dwRight==1 && dsnum<displaystr.length){
								displaystr[dsnum]=String.format("Cam%02d--%s", index,displayName);	
								dsnum++;
							}
							
						}
						// Only the channels that may be viewed are handed on.
						Dev_Num=dsnum;
					}
					Thread.sleep(200);
				    progressDialog.dismiss();
					Message message = new Message();
					message.what = GUINETSUCCESSMSG;	
			    	myHandler.sendMessage(message);
				}
				
			}
			
			
    	}
    	catch(IOException e) {    		
    		// Any IOException posts GUINETFAILMSG, whose handler shows the failure toast and
    		// clears the pending mark.
    		e.printStackTrace();
    		if (progressDialog != null)
    			progressDialog.dismiss();
    		Message message = new Message();
    		message.what = GUINETFAILMSG;	
	    	myHandler.sendMessage(message);
    	} catch (InterruptedException e) {
			
		}
    }
	/**
	 * Reads 8 bytes from index as a big-endian long, masking each to 0..255 so the sign bit of a
	 * byte does not spread. Example: bytes 0,0,0,0,0,0,1,2 give 258.
	 */
	public static long getLong(byte[] bb, int index) {   
	    return ((((long) bb[index + 0] & 0xff) << 56) |   
	            (((long) bb[index + 1] & 0xff) << 48) |   
	            (((long) bb[index + 2] & 0xff) << 40) |   
	            (((long) bb[index + 3] & 0xff) << 32) |   
	            (((long) bb[index + 4] & 0xff) << 24) |   
	            (((long) bb[index + 5] & 0xff) << 16) |   
	            (((long) bb[index + 6] & 0xff) << 8) |   
	            (((long) bb[index + 7] & 0xff) << 0));   
	}   

	Socket socket;
	/* *******************读写日志信息********************
	 * 
	 */
	private void ReadLogMsg() { //读取文件中日志信息	
	    // On any failure, such as the file not existing yet, fileLogMsg keeps the empty instance
	    // created with the field.
	    try {
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(openFileInput(iniFileName)));
			fileLogMsg = (FileLogMsg)in.readObject();
			in.close();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }	
	}
	
	/**
	 * Only when no entry is loaded: puts a default entry in slot 0, writes the object, then raises
	 * the in-memory count to 1 so getData lists it. Returns false if writing throws, leaving the
	 * count at 0.
	 */
	private boolean WriteLogMsg() {  //日志信息写入文件
        ObjectOutputStream out;
        if(fileLogMsg.DvrCount<1){
	    	try{
	    		fileLogMsg.Logmsg[0]=new LogMsg("108","192.168.1.108",(short)5500,"admin","admin");
				out = new ObjectOutputStream(new BufferedOutputStream(openFileOutput(iniFileName, MODE_PRIVATE)));
				fileLogMsg.Logmsg[0].DvrName = "108";
				fileLogMsg.Logmsg[0].Ip = "192.168.1.108";
				fileLogMsg.Logmsg[0].Port = 5500;
				fileLogMsg.Logmsg[0].UserName ="admin";
				fileLogMsg.Logmsg[0].PassWord = "admin";
				out.writeObject(fileLogMsg);		
				out.flush(); 
				out.close();
		    } catch(Exception e){
				e.printStackTrace();
				return false;
			}
		    fileLogMsg.DvrCount+=1;
        }
		return true;		
    }
	/**
	 * Keyboard or trackball selection mirrors onListItemClick, so selected and the check mark
	 * follow focus as well as taps.
	 */
	void bindSelectedListener() {
    	AdapterView.OnItemSelectedListener oisl = new AdapterView.OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		
        		if (last != null) {
            		last.setChecked(false);
            	}
        		CheckedTextView ctv = (CheckedTextView) ((LinearLayout)view).getChildAt(2);
        		selected = position;
    			ctv.setChecked(true);
    			last = ctv;  				
            }
        	
        	public void onNothingSelected(AdapterView<?> parent) {
        
            }
    	};	
     
        getListView().setOnItemSelectedListener(oisl);
    }
    
    void setListSeledIndex() {
    }
    
    private boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * Non-cancelable dialog with a single button that only closes it.
     */
    private void WarnMsg(String title,String msg,String strok)
    {
    	new AlertDialog.Builder(NetVideo.this)
    	.setTitle(title)
    	.setCancelable(false)
    	.setMessage(msg)
    	.setPositiveButton(strok, new android.content.DialogInterface.OnClickListener()
    	{
			public void onClick(DialogInterface dialoginterface, int i) 
			{
				dialoginterface.cancel();
			}
    	}).show();
    }
    /**
     * Created with the activity on the main thread, so messages posted by run are handled there.
     */
    Handler myHandler = new  Handler() {
    	public void handleMessage(Message msg) {   
             switch (msg.what) {   
             //请求出错
             case GUINETFAILMSG:   
            	 Toast.makeText(NetVideo.this, "链接失败!", Toast.LENGTH_SHORT).show();
            	 clearConnInfo(selected);
            	 break;
             //请求成功
             case GUINETSUCCESSMSG:  

            	 //选择第一路播
            	 mCamIDIndex = 0;    
            	 // Channel 0 is shown first; the pending mark is cleared before the handover.
            	 clearConnInfo(selected);
            	 //摄像头收到图像信息
		         Intent intent = new Intent(NetVideo.this, PlayVideo.class);			  
				 Bundle mBundle = new Bundle();           									  
				 mBundle.putString(STREAMIP, mIP);
				 mBundle.putShort(STREAMPORT, mPort);
				 mBundle.putString(STREAMUS, user);
				 mBundle.putString(STREAMPWD, pwd);
				 mBundle.putStringArray(DISPLAYCHANNEL, displaystr);
				 mBundle.putInt(CAMIDINDEX, mCamIDIndex);
				 mBundle.putInt(CAM_COUNT, Dev_Num);
				 mBundle.putInt(DEVICETYPE, DEV_Type);
				 // The session that run opened goes to PlayVideo, and this screen closes.
				 mBundle.putSerializable("recvdata", recvdata);
				 intent.putExtras(mBundle);
				 startActivity(intent);
				 NetVideo.this.finish(); 
		            
            	 break; 
             case GUILOGFAIL:
            	 clearConnInfo(selected);
            	 WarnMsg("警告", "用户名或密码不正确","确定");
            	 break;
             // Posted when a button or connect finds no row chosen; there is no pending mark to
             // clear.
             case GUINULLDVR:
            	 WarnMsg("警告", "未选中任何DVR!","确定");
            	 break;
             case GUINULLNOLOGIN:
            	 clearConnInfo(selected);
            	 WarnMsg("警告", "无法连接到服务器!","确定");
            	 break;
             default:   
                 break;   
             }   
             super.handleMessage(msg);   
    	}
    };
}
