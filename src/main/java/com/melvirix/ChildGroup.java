/*
 * Stacks ChildVView surfaces on top of one another. Each child passed to addChild is kept in
 * cldlist and attached to this group. onLayout then places every listed child at the origin, sized
 * videoTotalWidth × videoTotalHeight. Until both sizes have been set to non-zero values through
 * the setters, onLayout positions nothing.
 */
package com.melvirix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChildGroup extends ViewGroup {
	
	List<ChildVView> cldlist = new ArrayList<>();
	int videoTotalWidth;
	int videoTotalHeight;
	public ChildGroup(Context context) {
		super(context);
		
	}

	
	public ChildGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public ChildGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(videoTotalWidth != 0 && videoTotalHeight !=0)
		{
			for(int i=0;i< cldlist.size();i++)
			{
				ChildVView cldview = cldlist.get(i);
				cldview.layout(0, 0, videoTotalWidth, videoTotalHeight);
			}
		}
	}

	/**
	 * Children attached any other way are not in cldlist, so onLayout never lays them out.
	 */
	public void addChild(ChildVView cld) {
		cldlist.add(cld);
		this.addView(cld);
	}


	public int getVideoTotalWidth() {
		return videoTotalWidth;
	}


	public void setVideoTotalWidth(int videoTotalWidth) {
		this.videoTotalWidth = videoTotalWidth;
	}


	public int getVideoTotalHeight() {
		return videoTotalHeight;
	}


	public void setVideoTotalHeight(int videoTotalHeight) {
		this.videoTotalHeight = videoTotalHeight;
	}
	
}
