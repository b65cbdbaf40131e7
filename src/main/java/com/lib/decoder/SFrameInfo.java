/*
 * Describes one media frame as a 16-slot integer array, with constants for the frame kind and
 * sub-kind codes stored in it.
 */
package com.lib.decoder;

public class SFrameInfo{

	/**
	 * XMediaDec reads slot 1 as the frame type, 2 as the sub-type, 9 and 10 as width and height,
	 * 11 as the frame rate and 15 as the codec selector.
	 */
	public  int params[] = new int[16];
	
	public static final int frameTypeUnknown	= 0x00;
	public static final int frameTypeVideo		= 0x01;
	public static final int frameTypeAudio		= 0x02;
	public static final int frameTypeData		= 0x03;
	
	//param0(mediatype)
	public static final int frameSubTypeIFrame	= 0x00000000;	//VIDEO:mediatype->0  I帧
	public static final int frameSubTypePFrame	= 0x00000001;	//VIDEO:mediatype->0  P帧
	public static final int frameSubTypeBFrame	= 0x00000002;	//VIDEO:mediatype->0  B帧
	public static final int frameSubTypeSFrame	= 0x00000003;	//VIDEO:mediatype->0  SVAC帧
	
	public static final int frameSubTypeDataText	= 0x00000005;	//DATA:param1->5  文本格式
	public static final int frameSubTypeDataIntl	= 0x00000006;	//DATA:param1->6  智能格式
	
}
