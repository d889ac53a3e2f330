/*
 * Declares four native methods; calling any of them throws UnsatisfiedLinkError unless a native
 * library providing them has been loaded.
 */
package com.melvirix;

public class CManegeDevice {

  	public native int OnRun(int runcmd,int param1,int param2,int param3,int param4,byte[] outparam);
  	
  	public native int init(int udwID, byte[] pucIp, byte[] uwPort);
  			
  	public native int LoginToDevice();
  			  	  	
  	public native void OnOperate(int udwChannel, int ubOperate, int udwPan, int udwTilt);
    
}
