/*
 * Cycles an ImageView through two or three image resources, each paired with an int value; index
 * selects the current pair.
 */
package com.xm.ui.widget;

import android.widget.ImageView;

public class ImageCheckObject {

	int index = 0;
	int[] src;
	int[] value;
	
	public ImageCheckObject() {
	}
	
	public ImageCheckObject(int s1, int v1, int s2, int v2) {
		src = new int[2];
		value = new int[2];
		src[0] = s1;
		src[1] = s2;
		value[0] = v1;
		value[1] = v2;
	}
	
	public ImageCheckObject(int s1, int v1, int s2, int v2, int s3, int v3) {
		src = new int[3];
		value = new int[3];
		src[0] = s1;
		src[1] = s2;
		src[2] = s3;
		value[0] = v1;
		value[1] = v2;
		value[2] = v3;
	}
	public int GetValue() {
		return value[index];
	}
	
	/**
	 * Shows the pair whose value equals nValue, and keeps the previous index when none matches.
	 * Returns 0 without touching the image if the no-argument constructor was used.
	 */
	public int SetValue(ImageView img, int nValue) {
		if (value == null) {
			return 0;
		}
		for (int i = 0; i < value.length; i++) {
			if (nValue == value[i]) {
				index = i;
				break;
			}
		}
		img.setImageResource(src[index]);
		return value[index];
	}
	
	public int SetValue2(ImageView img) {
		// Advances to the next pair and wraps around: with three pairs, index 2 goes back to 0.
		index = (index + 1) % src.length;
		img.setImageResource(src[index]);
		return value[index];
	}
}
