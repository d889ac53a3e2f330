/*
 * Serializable list of saved DVR entries: a count plus a fixed array of 50 slots.
 */
package com.melvirix;

import java.io.Serializable;

public class FileLogMsg implements Serializable {
	private static final long serialVersionUID = 19840421L;
	public int  DvrCount;				//已添加的DVR设备的个数
	public LogMsg[] Logmsg = new LogMsg[50];		//最多只能存在50台
}
