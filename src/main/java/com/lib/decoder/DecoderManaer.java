/*
 * Tracks in static state how many hardware decoder objects are registered and whether hardware
 * decoding is enabled, with all access guarded by the s_decObj lock. XMediaDec registers itself
 * through AddHDec when its codec starts and unregisters in CloseDec. IsEnableHDec and
 * CreateVideoShowView read that count to decide whether one more hardware decoder may start.
 */
package com.lib.decoder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.video.opengl.GLSurfaceView20;

import java.util.ArrayList;

public class DecoderManaer {
	public static int N_MAX_HDEC_SIZE = 4;			//最大解码器数量
	private static Integer s_nHDecCount = 0;		//解码器使用数量
	private static boolean s_bEnableHDec = false;
	private static final ArrayList<Object> s_decObj = new ArrayList<Object>();
	
	public static void SetEnableHDec(boolean bEnable){
		synchronized (s_decObj) {
			s_bEnableHDec = bEnable;
		}
	}
	
	public static boolean IsEnableHDec(){
		synchronized (s_decObj) {
			if(Build.VERSION.SDK_INT < 21){
				return false;
			}
			
			// Below API 21 this is always false. Otherwise, with the default limit of 4, three
			// registered decoders still allow one more, while four do not.
			return (s_bEnableHDec && (s_nHDecCount + 1 <= N_MAX_HDEC_SIZE));
		}
	}
	
	public static boolean AddHDec(Object o){
		synchronized (s_decObj) {
			if(!s_decObj.contains(o)){
				s_decObj.add(o);
				s_nHDecCount ++;
				System.out.println("dec AddHDec  :" + s_nHDecCount);
			}
			return true;
		}
	}
	
	public static void ReleaseHDec(Object o){
		synchronized (s_decObj) {
			if(s_nHDecCount > 0 && s_decObj.contains(o)){
				s_nHDecCount --;
				System.out.println("dec ReleaseHDec:" +s_nHDecCount);
				s_decObj.remove(o);
			}
		}
	}
	
	public static void ResetHDec(){
		synchronized (s_decObj) {
			s_nHDecCount = 0;
			s_decObj.clear();
		}
	}
	
	/**
	 * Returns a VideoDecoder when IsEnableHDec allows one more hardware decoder, otherwise a
	 * GLSurfaceView20.
	 */
	public static synchronized GLSurfaceView CreateVideoShowView(int nType, Context context){
		synchronized (s_decObj) {
			if(IsEnableHDec())
			{
				return new VideoDecoder(context);
			}
			return (new GLSurfaceView20(context));
		}
	}
}
