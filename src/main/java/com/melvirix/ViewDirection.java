package com.melvirix;

public enum ViewDirection {

		UPLEFT,// 向左上角缩小
		UPRIGHT,// 向右上角缩小
		DOWNLEFT, // 向左下角缩小
		DOWNRIGHT,// 向右下角缩小
		OUTSIDEUNKNOWN; // 未知
		
}
