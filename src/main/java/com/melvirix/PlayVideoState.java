package com.melvirix;

public	enum  PlayVideoState
{
		START,   //视频开始
		GOING,   //视频播放
		TERMINATED,  //视频暂停
		END;  //结束播放
}
