/*
 * Serializable record of a 64-byte file name buffer and an integer file type, with a toString for
 * logging.
 */
package com.lib.cloud;

import com.basic.G;

import java.io.Serializable;

public class SMediaFileInfo implements Serializable {
    public  byte[]  st_0_name = new byte[64];      //文件名称
    public  int st_1_type;                         //文件类型
    
    public  String toString(){
    	return "SMediaFileInfo [st_0_name=" + G.ToString(st_0_name) + ", st_1_type=" + st_1_type + "]";
    }
}
