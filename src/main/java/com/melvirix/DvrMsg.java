/*
 * Form screen for adding or editing one DVR entry. The caller passes in a FileLogMsg list, a
 * selected index and a mode flag through the intent, and initData reads them. Save runs
 * WriteLogMsg, which checks the fields, changes the list in memory and serializes the whole list
 * to a private file, then returns to NetVideo. Cancel returns to NetVideo without writing. A
 * failed check shows a dialog and keeps the user on this page.
 */
package com.melvirix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.ObjectOutputStream;

public class DvrMsg extends Activity{

	private TextView save,cancel;		//保存，取消按钮
	private EditText dvrname,ip,port,username,password;		//DvrName，IP地址，端口号,用户名，密码，
	private FileLogMsg mFileLogMsg;		//存放Dvr的信息结构体
	/**
	 * Stays -1 when the intent has no index; both edit branches need it to be 0 or more.
	 */
	private int seled = -1;			//传过来的已选择DVR下标
	/**
	 * 0 means add and 1 means edit; with any other value, save still checks the fields and writes
	 * the list back unchanged.
	 */
	private short mtype = -1;		//判断是添加还是更改；
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dvrmsg);
		findViews();
		bindListener();
		// Runs after findViews because it fills in the EditText fields.
		initData();
	}
	//组件绑定
	private void findViews(){
		save = (TextView)findViewById(R.id.save);
		cancel = (TextView)findViewById(R.id.cancel);
		dvrname = (EditText)findViewById(R.id.devname);
		ip = (EditText)findViewById(R.id.ip);
		port = (EditText)findViewById(R.id.port);
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
	}
	//监听器绑定
	private void bindListener() {
		// One listener serves both buttons and chooses by view id: ACTION_DOWN turns the button
		// orange, ACTION_UP turns it white again and acts.
		View.OnTouchListener l = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId())
				{
					case R.id.save:
						if (event.getAction() == MotionEvent.ACTION_DOWN){
							save.setBackgroundColor(getResources().getColor(R.color.orange));
						}
						else if (event.getAction() == MotionEvent.ACTION_UP){
							save.setBackgroundColor(getResources().getColor(R.color.white));
							//存储DVR信息，未存下则留在本页
				    		if(!WriteLogMsg())
				    			break;
				    		Intent intent = new Intent(DvrMsg.this,NetVideo.class);
				    		startActivity(intent);
				    		finish();
						}
						break;
					case R.id.cancel:
						if (event.getAction() == MotionEvent.ACTION_DOWN){
							cancel.setBackgroundColor(getResources().getColor(R.color.orange));
						}
						else if (event.getAction() == MotionEvent.ACTION_UP){
							cancel.setBackgroundColor(getResources().getColor(R.color.white));
							//跳转到NetVideo界面
				    		Intent intent = new Intent(DvrMsg.this,NetVideo.class);
				    		startActivity(intent);
				    		finish();
						}
						break;
				}
				// Returning true consumes ACTION_DOWN; without that, the view would not receive
				// the ACTION_UP that triggers the action.
				return true;
			}
		};
		findViewById(R.id.save).setOnTouchListener(l);
		findViewById(R.id.cancel).setOnTouchListener(l);
	}
	//信息存储
    private boolean WriteLogMsg() {
    	try {
    		// Every value is trimmed; name, IP and port must not be empty, but user name and
    		// password may be.
    		String strDvrName = dvrname.getText().toString().trim();
    		if(strDvrName.equals("")){
    			WarnMsg("DVR\ufffd\ufffd\u01b2\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd!");
    			return false;
    		}
    		String strIP = ip.getText().toString().trim();
    		if(strIP.equals("")){
    			WarnMsg("IP\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd!");
    			return false;
    		}
    		String strPort = port.getText().toString().trim();
    		if(strPort.equals("")){
    			WarnMsg("Port\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd!");
    			return false;
    		}
    		String strUserName = username.getText().toString().trim();
    		String strPassWord = password.getText().toString().trim();
    		//添加操作
    		if(mtype==0){
	    		// The limit of 50 matches the length of the Logmsg array, so the slot written
	    		// below is always in range.
	    		if(mFileLogMsg.DvrCount>=50){
	    			WarnMsg("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!\ufffd\ufffd\u027e\ufffd\ufffd\u04bb\u0429\ufffd\ufffd\ufffd\ufffd\u04aa\ufffd\u013a\ufffd\ufffd\u067d\ufffd\ufffd\ufffd!!");
					return false;
				}
	    		// The check compares trimmed names exactly and is case-sensitive, so "dvr1" and
	    		// "DVR1" can both be added.
	    		for (int i = 0; i < mFileLogMsg.DvrCount; i++) {
					if (mFileLogMsg.Logmsg[i].DvrName.equals(strDvrName)) {
						WarnMsg("\ufffd\u0474\ufffd\ufffd\u06b5\ufffdDVR\ufffd\ufffd!");
						return false;
					}
				}
				// Short.valueOf throws on non-numeric text or on values outside -32768..32767,
				// e.g. "70000". The catch below then warns and returns false.
				mFileLogMsg.Logmsg[mFileLogMsg.DvrCount] = new LogMsg(strDvrName,strIP,Short.valueOf(strPort),strUserName,strPassWord);
				// DvrCount is both the number of entries and the index of the next free slot.
				mFileLogMsg.DvrCount++;
			}
    		//修改操作
			if(mtype==1&&seled>=0){
				mFileLogMsg.Logmsg[seled].DvrName = strDvrName;
				mFileLogMsg.Logmsg[seled].Ip = strIP;	
				// If the port fails to parse here, DvrName and Ip are already changed in memory,
				// but the exception skips the file write.
				mFileLogMsg.Logmsg[seled].Port = Short.valueOf(strPort);
				mFileLogMsg.Logmsg[seled].UserName = strUserName;
				mFileLogMsg.Logmsg[seled].PassWord = strPassWord;
			}
    		// The file is opened only once the port has parsed, so a bad port leaves it whole.
    		//打开配置文件以写入
    		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(openFileOutput(NetVideo.iniFileName,MODE_PRIVATE)))) {
				out.writeObject(mFileLogMsg);
				out.flush();
    		}
			return true;
		}catch (Exception e){
			e.printStackTrace();
			WarnMsg("保存失败!");
			return false;
		}
	}
    //警告窗口
    private void WarnMsg(String WarnStr){
    	// The dialog can't be cancelled with back and shows without blocking, so the caller
    	// returns right after showing it.
    	new AlertDialog.Builder(this)
		.setTitle("\ufffd\ufffd\ufffd\ufffd")
		.setCancelable(false)
		.setMessage(WarnStr)
		.setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}  
		})
		.show();
    }
    
    //数据初始化
    void initData(){
    	mFileLogMsg = (FileLogMsg)this.getIntent().getSerializableExtra("com.melvirix.ser");
    	seled = this.getIntent().getIntExtra("com.melvirix.seledindex", -1);
    	mtype = this.getIntent().getShortExtra("com.melvirix.tyep", (short)-1);
		//补充已编辑的DVR信息
		if(mtype==1&&seled>=0){
			dvrname.setText(mFileLogMsg.Logmsg[seled].DvrName);
			// The name is locked because it is the key the add path checks for duplicates.
			dvrname.setEnabled(false);
			ip.setText(mFileLogMsg.Logmsg[seled].Ip);
			port.setText(Short.toString(mFileLogMsg.Logmsg[seled].Port));
			username.setText(mFileLogMsg.Logmsg[seled].UserName);
			password.setText(mFileLogMsg.Logmsg[seled].PassWord);
		}
		else 
			port.setText("5500");
    }
}
