/*
 * Shows the run of mCount items starting at startIndex of an XImagesListAdapter inside a GridView,
 * and delegates each cell to that list adapter. Update sets the run and resizes the grid so that
 * all its rows fit without scrolling. It also carries static bitmap loading helpers.
 */
package com.xm.ui.widget.XImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.xm.ui.widget.listener.OnSelectedImageListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class XImagesGridViewAdt extends BaseAdapter {
	
	int startIndex;
	int mCount = 0;
	OnSelectedImageListener mListener;
	Context mContext;
	GridView gridView;
	final int selectedAlpha = 196;
	int columns;
	int itemHeight;
	int mIndex = 0;
	XImagesListAdapter listAdapter;
	
	
	public XImagesGridViewAdt(GridView _gridView, XImagesListAdapter _listAdapter, Context c,int columns,int itemHeight){	
		gridView=_gridView;
		mContext=c;
		listAdapter = _listAdapter;
		this.columns=columns;
		this.itemHeight=itemHeight;
	}		

	/**
	 * Full-size decode; a missing file prints the trace and returns null.
	 */
	public static Bitmap LoadImage(String fileName) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(new FileInputStream(fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reads the bounds first, then decodes at the sample size from GetSampleSize.
	 */
	public static Bitmap LoadImage(String fileName, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		options.inSampleSize = GetSampleSize(options.outWidth, options.outHeight,
				reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(fileName, options);
		return bitmap;
	}

	/**
	 * Divides the shorter side by its request. For example, 4000x3000 with 180x180 gives
	 * round(3000/180) = 17; images within the request give 1.
	 */
	public static int GetSampleSize(int outWidth, int outHeight, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		int width = outWidth;
		int height = outHeight;
		if (width > reqWidth || height > reqHeight) {
			if (width > height)
				inSampleSize = Math.round(((float) height / reqHeight));
			else
				inSampleSize = Math.round(((float) width / reqWidth));
		}
		return inSampleSize;
	}


	public int Update(int start,int count)
	{
		// Returns 0 without relayout when neither value changed, and 1 after a change.
		if(start==startIndex&&mCount==count) return 0;
		startIndex=start;
		mCount=count;
		LayoutParams params= gridView.getLayoutParams();
		// Rounds the rows up. For example, 10 items in 4 columns at height 200 gives 3 rows, so
		// 600.
		params.height=(count+columns-1)/columns*itemHeight;
		gridView.setLayoutParams(params);		
		this.notifyDataSetChanged();
		return 1;	
	}
	public void SetSelectedListener(OnSelectedImageListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mCount;
	}


	public int getStartIndex()
	{
		return startIndex;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The list adapter receives the run's start plus the position within this grid.
		return listAdapter.getView(startIndex, position, convertView, parent);
		
	}
}
