/*
 * Connection settings for one DVR, stored in FileLogMsg slots and serialized with it; Port is a
 * short, so values above 32767 can't be held.
 */
package com.melvirix;

import java.io.Serializable;

public class LogMsg implements Serializable {
	private static final long serialVersionUID = 19840521L;
	public String DvrName;
	public String Ip;
	public short Port;
	public String UserName;
	public String PassWord;
	public LogMsg(String DvrName,String Ip,short Port,String UserName,String PassWord){
		this.DvrName = DvrName;
		this.Ip = Ip;
		this.Port = Port;
		this.UserName = UserName;
		this.PassWord = PassWord;
	}
}
