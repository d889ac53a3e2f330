/*
 * Plays a live camera stream in a view. run() works on a background thread: it polls packets from
 * the RecvData instance held in PlayVideo and uses the first header packet to size and start the
 * decoder and frame buffers. After that it sends video bodies to DecoderNal, which fills VideoBit,
 * and decodes G.711 audio bodies into PlayVideo's 20-slot audio ring. onDraw scales the latest
 * frame onto the canvas, or shows the connection state in istate until a frame can be drawn. State
 * is shared through PlayVideo's static fields; setting stop or changestream ends the loop, after
 * which the camera is disconnected and the decoder released.
 */
package com.melvirix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.View;

import java.nio.ByteBuffer;

class VView extends View implements Runnable{
	public static long t14 = 0;
	public static long t15 = 0;
	public static long t16 = 0;
	public static AudioTrack track = null;
	public static long aaaaa = 0;
	
	/**
	 * Because counting starts at -2, firstAudioTime is stamped when the third stored audio packet
	 * arrives.
	 */
	public static int iCount=-2;
	public static int buflen=0;

	static {
		System.loadLibrary("binder");
		System.loadLibrary("utils");
		System.loadLibrary("media");
		System.loadLibrary("stagefright");
		System.loadLibrary("stagefright_omx");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("H264Android");
	}

	public VView(Context context) {
		super(context);
		setFocusable(true);
	}
	
	public int getVideoWidth(){
		return width;
	}
	
	public int getVideoHeight(){
		return height;
	}
	
	public boolean getGetParam(){
		return m_bGetParam;
	}
	
	public void setGetParam(boolean value){
		m_bGetParam=value;
	}
	
	protected ViewListener mListener;
	
	public void setViewListener(ViewListener listener) {
		mListener = listener;
	}
	int m_dvrversion;
	Bitmap mBitQQ=null;
	Paint mPaint=null;
	/**
	 * Every call starts a new receiving thread; clearing PlayVideo.stop first keeps run() from
	 * leaving its loop at once.
	 */
	public void PlayVideo()
	{
		iCnt = 0;
		PlayVideo.stop = false;
		new Thread(this).start();
	}
	
	Bitmap mSCBitmap=null;
	int currVolume;
	/**
	 * Saves the current voice-call volume in currVolume so that CloseSpeaker can restore it.
	 * Volume is raised to maximum only when the speakerphone was off.
	 */
	public void OpenSpeaker()  
    {   
         try {   
        	AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
 			audioManager.setMode(AudioManager.MODE_IN_CALL);
 			currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
 			if(!audioManager.isSpeakerphoneOn())
 			{
 				audioManager.setSpeakerphoneOn(true);
 				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),0);
 			}
         }catch (Exception e) {
                   e.printStackTrace();    
         }   
    }   

	public void CloseSpeaker()  
    {   
         try {   
        	AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
 			if(audioManager!=null)
 			{
 				if(audioManager.isSpeakerphoneOn())
 				{
 					audioManager.setSpeakerphoneOn(false);
 					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,currVolume,0);
 				}
 			}
         }catch (Exception e) {   
                   e.printStackTrace();    
         }   
    }   
	/**
	 * Sets up 8 kHz mono 16-bit streaming playback with four times the minimum buffer; buflen
	 * keeps the minimum size itself.
	 */
	public void Initaudio()
	{
		int samp_rate = 8000;
		int maxjitter = AudioTrack.getMinBufferSize( samp_rate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT); 		
		track = new AudioTrack(AudioManager.STREAM_MUSIC, samp_rate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, maxjitter*4, AudioTrack.MODE_STREAM);  	
		buflen = maxjitter;
		track.play();
	}
	
	/**
	 * Synchronized on the view, like processNew, so a frame is not drawn while the header handler
	 * is replacing the buffers.
	 */
	protected synchronized void onDraw(Canvas canvas){
		super.onDraw(canvas);
		Paint p = new Paint(); 
		p.setColor(Color.RED); 
		
		if(buffer!=null && mbDraw)
		{	
			p.setTextSize(20);
			int wid=canvas.getWidth();
			int hei=canvas.getHeight();
			getResources().getDisplayMetrics();
			PlayVideo.mStartX=0;PlayVideo.mStartY=0;
			// In portrait both axes scale by wid/width, which keeps the aspect ratio; for example,
			// a 720-pixel-wide canvas and 352-pixel video give about 2.05.
			if(wid<hei)
			{
				mListener.showView(false);
				Matrix matrix = new Matrix(); 
			    matrix.postScale((float)wid/width, (float)wid/width); 
			    Bitmap resizedBitmap = Bitmap.createBitmap(VideoBit,0,0, width, height , matrix , false);  
			       
	         	canvas.drawBitmap(resizedBitmap, PlayVideo.mStartX,PlayVideo.mStartY, null);
			}
			else
			{
				// In landscape each axis scales on its own so the frame fills the canvas.
				mListener.showView(true);
				Matrix matrix = new Matrix(); 
			    matrix.postScale((float)wid/width, (float)hei/height); 
			    Bitmap resizedBitmap = Bitmap.createBitmap(VideoBit,0,0, width, height , matrix , false); 
			   
	         	canvas.drawBitmap(resizedBitmap, PlayVideo.mStartX,PlayVideo.mStartY, null);
	         	canvas.rotate(90);	         	
			}	
			canvas.drawText(PlayVideo.mChannelName, 30, 30, p); 
		}
		else
		{
			p.setTextSize(60);
			// Before any frame can be drawn, the text shows the state: 1 means "connecting, please
			// wait", 2 means "cannot connect", and any other value means "no video signal".
			if(istate==1)
				canvas.drawText("正在连接,请稍后",100, 100, p);
			else if(istate==2)
				canvas.drawText("无法连接", 100, 100, p); 
			else
				canvas.drawText("无视频信号!!!", 100, 100, p); 
			return;
		}	
	}
	
	public static native int InitDecoder(int CamNo, int coder, int imgwidth,int imgheight);
	public static native int DestroyGroupDecoder();
	public static native int InitGroupDecoder();
	public static native int UninitDecoder(int CamNo);
	public static native int DecoderNal(int CamNo, byte[] in, int insize, byte[] out, Bitmap bitmap);
	
	/**
	 * Copies bytes one at a time and stops just after a 00 00 00 01 start code. It returns how
	 * many bytes were consumed. mTrans keeps its value between calls, so a start code split across
	 * two socket reads is still found.
	 */
	int MergeBuffer(byte[] NalBuf,int NalBufUsed,byte[] SockBuf,int SockBufUsed,int SockRemain)
	{
			int  i = 0;
			for (i=0; i< SockRemain; i++)
			{
	           byte  Temp = SockBuf[(i + SockBufUsed )];
	           
	           NalBuf[i+NalBufUsed] = Temp;
	           // Each byte shifts in over the last three, so mTrans equals 1 only when the last
	           // four bytes were 0, 0, 0, 1; the initial 0x0f0f0f0f blocks a match before four
	           // bytes arrive.
	           mTrans = mTrans<<8;
	           mTrans |= Temp;
	           if (mTrans == 1)
	           {
	               i++;
	               break;
	           }
	              
			} 
			
			return i;
	}
	
	void copybuffer(byte[] des,byte[] source,int RecvLen)
	{
		for(int i=0;i<RecvLen;i+=2)
		{
			des[i] = source[i];
		}
	}
	
	String PathFileName;
	ByteBuffer buffer;
	byte[] mPixel;
	Bitmap VideoBit;
	long firstAudioTime = System.currentTimeMillis();
	int iCnt=0;
	int width = 352;
	int height = 288;
	int time = 0;
	int leng = 0;
	
	
	
	void InitData(int iW,int iH)
	{
		width = iW;
		height = iH;
		
		// Two bytes per pixel matches the RGB_565 bitmap; 352x288 gives 202752 bytes.
		mPixel= new byte[width*height*2];
		
		for(int i=0;i<mPixel.length;i++)
		{
			mPixel[i] = 0;
		}
		buffer = ByteBuffer.wrap(mPixel);	
		
		VideoBit = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
		Log.i("width",Integer.toString(width));
	}
	boolean m_de=false;
	int codeid=28;
	boolean bInitCode = false;
	int m_model_type = -1;
   	boolean m_bGetParam = false;
   	int mTrans=0xf0f0f0f;
   	int[] out = new int[2];
   	
   	/**
   	 * Reads frame size, codec and model type from the header packet. It returns false when either
   	 * dimension is not positive, so sizes above 32767 are rejected because getShort makes them
   	 * negative.
   	 */
   	synchronized boolean processNew(byte[] SockBuf,int p)
	{
		// Called with p=48, so the header fields here start at absolute offset 72.
		p += 24;
		int type=SockBuf[p + 27];
		
		if( PlayVideo.DeviceType!=0 && PlayVideo.mPort!=5501 )
		{
			width=	getShort( SockBuf, p + 8 );
			height= getShort( SockBuf, p + 12 );
		}
		else
		{
			// Only in this case, with stream 1, are the size fields read two bytes further in.
			if(type>=61 && type <160 || (type>=0x10&&type<0x1e)|| type>=0xa1 && type<0xaa)
			{
				if( PlayVideo.stream==1)
				{
					width=	getShort( SockBuf, p + 10 );
					height=	getShort( SockBuf, p + 14 );
				}
				else
				{
					width=	getShort( SockBuf, p + 8 );
					height=	getShort( SockBuf, p + 12 );
				}
			}
			else
			{
				width=	getShort( SockBuf, p + 8 );
				height=	getShort( SockBuf, p + 12 );
			}
		}
		
		// A codec byte of 0 selects decoder id 13; any other value selects 28.
		codeid=SockBuf[p+26];
		if(codeid==1)
		{
			codeid=28;
		}
		else if(codeid==0)
		{
			codeid=13;
		}
		else
			codeid=28;
		
		if(type>0x3c&&type<0xa1)
			m_model_type=type;
		else
			m_model_type=0;
		
		if(width>0 && height>0 )
		{
			InitDecoder(  PlayVideo.mCamID,codeid,width,height);
			bInitCode = true;
			InitData(width,height);
			m_bGetParam = true;
			
		}		
		else
			return false;
		
		return true;
	}
   	
    boolean mbDraw=false;
	@Override
	public void run() {
		iCnt = 0;
		mbDraw = false;
		byte[] SockBuf = new byte[65536*10];
		int ipt=0;
		int bodylen;
		int iCameraid =  PlayVideo.mCamID;
		istate = 1;
		this.postInvalidate();
		PlayVideo.Recvdata.InitCamera();
		// The native layer takes a zero-based camera index, while the decoder calls use mCamID
		// unchanged.
		PlayVideo.Recvdata.OnPlayDVRIPCameraStream( iCameraid-1, PlayVideo.stream );
		
		pollLoop:
		while( !PlayVideo.stop && !PlayVideo.changestream)
		{	
			// A return of 0 means no packet was ready, and polling continues.
			int  iRc = PlayVideo.Recvdata.OnPollData( iCameraid-1, SockBuf );	
			if( iRc == 0 ) continue;
			
			// The message type is a little-endian 16-bit value in bytes 0-1. Type 0 carries the
			// stream header.
			int Msgtype = (SockBuf[ipt + 0] & 0x00FF) + (SockBuf[1] & 0x00FF) * 256;		
			iRc = getInt(SockBuf, ipt+16+4);
			
			switch (Msgtype)
			{
			case 0x0000:
				// If the header is unusable, the loop ends and the "cannot connect" text is shown.
				if(!processNew(SockBuf,ipt+48))
				{
					//不能解码
					istate=2;
					this.postInvalidate();
					break pollLoop;
				}
				continue;
			}
			 	
			// Bodies are ignored until a header has set up the decoder and buffers.
			if (m_bGetParam) 
			{
				int msg=SockBuf[ipt + 24]&0x0f;
				// The body length is a little-endian 24-bit value in bytes 30-32, and the body
				// starts at offset 42. The check below skips lengths that would run past the
				// buffer.
				bodylen = (SockBuf[ipt + 30] & 0x00FF) + (SockBuf[ipt + 31] & 0x00FF) * 256 + (SockBuf[ipt + 32] & 0x00FF) * 256 * 256;
				if(bodylen<0){Log.i("msg:","bodylen < 0");continue;}
				if(bodylen>SockBuf.length-(ipt+24+18)){continue;}
				byte[] streamdata = new byte[bodylen];
				System.arraycopy(SockBuf,ipt+24+18, streamdata, 0, bodylen);
				
				if(msg==0x01)
				{			
					// Audio is stored only for model type 0x3f, while PlayVideo.ulawRunning is
					// set, and when the samples fit one ring slot.
					if(m_model_type==0x3f && PlayVideo.ulawRunning
							&& bodylen<=PlayVideo.audio[PlayVideo.recvpos].length)
					{
						short[] audioData=new short[bodylen];
						G711.audio_dec_alow(audioData,streamdata, (short)bodylen);
						leng=bodylen;
						PlayVideo.Len=bodylen;
						if(iCount==0)
						{
							firstAudioTime = System.currentTimeMillis();
						}
						System.arraycopy(audioData, 0, PlayVideo.audio[PlayVideo.recvpos],0, bodylen);
						PlayVideo.recvpos++;
						// The ring has 20 slots, so the index wraps from 19 back to 0.
						if(PlayVideo.recvpos>=20)
							PlayVideo.recvpos=0;
						iCount++;	
					}	
				}
				else if(msg==0x00)
				{
							long t1=System.currentTimeMillis();
							int decoded = DecoderNal(iCameraid,streamdata, bodylen, mPixel,VideoBit);
							long t2=System.currentTimeMillis();
							time = (int) (t2 - t1);
							int iframe=0;
							// A body whose fifth byte has a low nibble of 7 counts as a key frame.
							if(bodylen>4 && (streamdata[4]&0x0f)==7)
							{
								iframe=1;
							}
							if(decoded > 0)
							{
								// Drawing starts only after a key frame decodes, then stays on;
								// any failed decode turns it off until the next key frame.
								if(mbDraw==true || iframe == 1)
								{
									mbDraw=true;
									this.postInvalidate();
								}
								else
									mbDraw = false;	
							}
							else
							{
								Log.i("mbDraw = false;mbDraw = false;mbDraw = false;mbDraw = false;mbDraw = false#", Integer.toString(time));
								mbDraw = false;
							}
					
				}
				
			}
		}
		
		// Runs for each loop exit, whether by stop, changestream or a bad header; the decoder is
		// released only if processNew initialized it.
		PlayVideo.Recvdata.disconnectcamera(iCameraid-1);
		if(bInitCode)
		{
			UninitDecoder(iCameraid);
			bInitCode = false;
		}

	}
	
	
	int istate=0;
	 
    /**
     * Little-endian 32-bit read. The third byte is shifted to bit 24 and back with >>> so that its
     * sign bit does not spread; bytes 01 02 03 04 give 0x04030201.
     */
    public static int getInt(byte[] buffer, int index)
	{
		return (buffer[index + 0] & 0xFF) |
						(buffer[index + 1] << 8 & 0xFF00) |
						(buffer[index + 2] << 24 >>> 8) |
						buffer[index + 3] << 24;
	}
    
    /**
     * Little-endian 16-bit read; bytes 0x60, 0x01 give 352.
     */
    public static short getShort(byte[] buffer, int index)
	{
		return (short) ((buffer[index] & 0xff) | (buffer[index + 1] & 0xff) << 8);
	}
}
