/*
 * Java bindings for the jnnat and H264Play native libraries, which load when the class is first
 * used. VView's receiving thread calls InitCamera, OnPlayDVRIPCameraStream, OnPollData and
 * disconnectcamera in that order, passing a zero-based camera index as InstanceID. Text arguments
 * are passed as byte arrays, each with its own length argument.
 */
package com.melvirix;

import java.io.Serializable;

public class RecvData implements Serializable{
	static {
		System.loadLibrary("jnnat");
		System.loadLibrary("H264Play");
	}
	
    public native int InitDevice();
    public native int PlayP2PDeviceRealtimeStream( byte[] devid, int devicename_len,  byte[] ip,  int ip_len,
		    							   byte[] username,  int username_len, byte[] password,  int password_len, int iport,
		    							   int StreamType, byte[] extdata );
    
    public native int PlayJAP2PDeviceRealtimeStream( byte[] devid, int devicename_len, byte[] cam_user,  int cam_user_len,
    		byte[] cam_pass,  int cam_pass_len, byte[] ip,  int ip_len, int iport, int StreamType, byte[] extdata );
    
    public native int PlayDevice( byte[] devid, int devicename_len, byte[] ip,  int ip_len,
			   						  byte[] username,  int username_len, byte[] password,  int password_len, int iport,
			   						  int StreamType, int FrontEnd, int connecttm, byte[] extdata );
    
    public native int InitCamera();
    public native void start( int InstanceID );
    public native int OnPlayDVRIPCameraStream(  int InstanceID, int nStreamType );
    public native int OnPollData( int InstanceID, byte[] pData );
    public native int OnOperatePTZ( int InstanceID, int opt );
    public native void disconnectcamera( int InstanceID );
    public native int OnSendAudio( int InstanceID, byte[] pData, int nLen );
    public native int OnChangeStream(int streamtype);
    public native void Realse();
    
}
