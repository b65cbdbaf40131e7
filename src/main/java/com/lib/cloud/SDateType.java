/*
 * Holds a 12-byte date field and an integer type flag (NORMAL or MARK) as a serializable record.
 * toName and getDate turn the date bytes into text; getDate also strips the dashes and logs the
 * result.
 */
package com.lib.cloud;

import android.util.Log;

import com.basic.G;

import java.io.Serializable;

public class SDateType implements Serializable {
	public final static int NORMAL = 0;
	public final static int MARK   = 1;


	    public  byte[]  st_0_date = new byte[12];    //日期时间
	    public  int st_1_type;                         //类型:0:正常,1:标记

	    public  String toString(){
	    	return "SMediaFileInfo [st_0_name=" + G.ToString(st_0_date) + ", st_1_type=" + st_1_type + "]";
	    }

	    public String toName() {
	    	return G.ToGB2312(st_0_date, 0, st_0_date.length);
		}

	    // yyyy-mm-dd 转成 yyyymmdd
	    public String getDate(){
	    	String sDate = G.ToString(st_0_date);
	    	sDate = sDate.replace("-", "");
	    	Log.e("SDateType","date:"+sDate);
	    	
	    	return sDate;
	    }
}
