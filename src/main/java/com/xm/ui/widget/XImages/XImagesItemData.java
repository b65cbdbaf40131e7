/*
 * Holds one item's file path, seconds, day count, user values and owning day group.
 */
package com.xm.ui.widget.XImages;

public class XImagesItemData{
	public Object mUserObj;
	public Object mUserObj1;
	public int mUserData;
	public long mSeconds;
	
	public String mFilePath;
	public XImagesListAdapter.DayGroup parent;
	
	public int mDays;
}
