/*
 * Wraps an Android MediaCodec H.264/H.265 decoder that either renders frames to a SurfaceTexture
 * (InputData) or copies each decoded YUV frame into a byte array (Decode). A static table of up to
 * 16 instances is addressed by slot number: NewDecoder fills a slot, the static Decode forwards to
 * it and DestoryDecoder closes and frees it. Every call first records the frame parameters through
 * RefreshParams, which drops frames until an I-frame carrying a size arrives. The codec is then
 * created lazily by InitMediaDec, which tries several color formats until one gives output.
 * CloseDec tears it down and unregisters it from DecoderManaer.
 */
package com.lib.decoder;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

@SuppressLint("NewApi")
public class XMediaDec {
	static final String TAG = "DEC_LOG";
	
	public final static int  E_DEC_OK           = 0;
    public final static int  E_DEC_ERROR_INIT   = (-1000);   //解码器初始化失败
    public final static int  E_DEC_ERROR_START  = (-1);    	 //启动解码器失败
    public final static int  E_DEC_ERROR_GET_INPUT = (-2);	//错误的InputBuffer
    public final static int  E_DEC_ERROR_INPUT  = (-3);      //输入错误
    public final static int  E_DEC_ERROR_OUTPUT = (-4);     //输出错误 
    
	//MediaCodec 解码器列表
	static final int  N_MAX_DECODER_SIZE = 16;
	/**
	 * A null entry is a free slot. NewDecoder and DestoryDecoder hold this array's lock while
	 * changing it.
	 */
	static XMediaDec[] s_dec = new  XMediaDec[N_MAX_DECODER_SIZE];
	
	/**
	 * Puts a new instance in the first free slot and returns its index. Returns -1 when hardware
	 * decoding is disabled, already at its limit, or all 16 slots are taken. The instance only
	 * counts toward DecoderManaer's limit once its codec starts.
	 */
	static public int NewDecoder(){
		synchronized (s_dec) {
			if(!DecoderManaer.IsEnableHDec()){
				return -1;
			}
			
			int nSlot = -1;
			for(int i = 0; i < N_MAX_DECODER_SIZE; ++i){
				if(s_dec[i] == null){
					nSlot = i;
					break;
				}
			}
			if(nSlot == -1){
				return nSlot;
			}
			s_dec[nSlot] = new XMediaDec();
			return nSlot;
		}
	}
	
	/**
	 * Out-of-range or empty slots are ignored. Closing the instance also drops its DecoderManaer
	 * registration.
	 */
	static public void DestoryDecoder(int nSlot){
		synchronized (s_dec) {
			if(nSlot <= -1 || nSlot >= N_MAX_DECODER_SIZE){
				return;
			}
		
			if ( s_dec[nSlot] != null ){
				s_dec[nSlot].CloseDec();
				s_dec[nSlot] = null;
			}
		}
	}
	
	/**
	 * The slot must come from NewDecoder and not yet have been destroyed.
	 */
	static public byte[] Decode(int nSlot, int[]out_info, int params[], byte[] frameData){
		return s_dec[nSlot].Decode(out_info, params, frameData);
	}
	
	private MediaCodec _dec = null;
	private ByteBuffer[] _inputBuffers = null;
	private ByteBuffer[] _outBuffers   = null;
	private BufferInfo _outBufInfo     = new BufferInfo();
	/**
	 * Size taken from the last I-frame's params[9] and params[10]. A change closes the codec so
	 * that it is rebuilt at the new size.
	 */
	private int _nWidth      		   = 0;
	private int _nHeight     		   = 0;
	private SFrameInfo _frameInfo      = new SFrameInfo();
	
	/**
	 * Gate for decoding. It is reset by CloseDec and by a stalled input, so decoding resumes only
	 * at the next I-frame.
	 */
	private boolean _bFoundIFrame      = false;
	private SurfaceTexture _videoTexture = null;
	/**
	 * Reused output copy that grows only for a larger frame. Decode hands out this same array, so
	 * its contents change with the next frame.
	 */
	byte[]  _pOutBuf   				   = null;
	int     _nDecType  				   = -1;
	int     _nDecFrameCount  		   = 0;
	
	int   _nFrameRate 				   = 25;
	int  _nColorFormat 				   = 0;
	/**
	 * Codec output size, read on the first output after a start. Zero means it has not been read
	 * yet.
	 */
	int  _nKeyWidth 				   = 0;		//宽度
	int  _nKeyHeight   				   = 0;		//高度
	
	public XMediaDec(){
		System.out.println("decoder new XMediaDec");
	}
	
	/**
	 * Copies the first 16 params; params must hold at least that many. Only a video I-frame with a
	 * positive width and height updates the size, frame rate and gate. Returns -1 until such a
	 * frame has arrived since the last close, and 0 after that. For example, a P-frame arriving
	 * first returns -1 and is dropped.
	 */
	private int RefreshParams(final int[] params){
		int len = _frameInfo.params.length;
		System.arraycopy(params, 0, _frameInfo.params, 0, len);
		// 如果是单I帧
		if( !(_frameInfo.params[9] > 0 && _frameInfo.params[10] > 0) || _frameInfo.params[1] != SFrameInfo.frameTypeVideo || _frameInfo.params[2] != SFrameInfo.frameSubTypeIFrame){
			;
		}else{
			// For example, a switch from 1280x720 to 1920x1080 closes the codec, and the caller's
			// null check then rebuilds it. The gate is set again just below.
			if (_nWidth != _frameInfo.params[9]||_nHeight != _frameInfo.params[10] ){
				CloseDec();
				_nWidth    = _frameInfo.params[9];
				_nHeight   = _frameInfo.params[10];
			}
			if (_frameInfo.params[11] > 0 ){
				_nFrameRate = _frameInfo.params[11];		//帧率
			}
			_bFoundIFrame = true;
		}		
		
		if (!_bFoundIFrame){
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Proves the codec works by feeding the current I-frame until one output buffer appears,
	 * trying each color format in list order. A start failure, an exception or no usable output
	 * within about one second closes the codec, and the next format is tried. With a null out_info
	 * the output is rendered; otherwise it is copied by setDecResult and must not be empty.
	 * Returns 0 on the first success, or the code of the last attempt.
	 */
	private int InitMediaDec(int[]out_info, byte[] frameData){
		int nRes =-1;
		Surface surface = null;
		if (_videoTexture!=null){
			surface = new Surface(_videoTexture);
		}
		// -1: 不设置颜色格式
		int[] colorFormats =  {
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
				-1,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
			};
		// params[15]: 3=h265, 其他=h264
		for(int i=0; i<colorFormats.length; i++){
			nRes = -1;
			try {
				if (StartDec(surface, _frameInfo.params[15], colorFormats[i])<0){
					_bFoundIFrame = false;
					System.out.println("decoder StartDec Error");
					nRes = E_DEC_ERROR_INIT + E_DEC_ERROR_START;
					CloseDec();
					continue; 
				}

				long start_time = System.currentTimeMillis();
				int input_data_cnt = 0;
				
				boolean bSucess = false;
				do{
					//输入数据
					if(input_data_cnt < 25 ){
						//2.1输入数据
						nRes = E_DEC_ERROR_INPUT;
						// Queues at most 25 copies of the frame per attempt, with timestamp
						// 200000. The zero-timeout dequeue simply skips queuing when no input
						// buffer is free.
						int inIndex = _dec.dequeueInputBuffer(0); 
						int dataSize = frameData.length;
						if(inIndex>=0){
							ByteBuffer buffer = _inputBuffers[inIndex];
							buffer.clear();
							buffer.put(frameData, 0, dataSize);
							_nDecFrameCount ++;
							_dec.queueInputBuffer(inIndex, 0, dataSize, 200000, 0);
							input_data_cnt ++;
						}
					}
					
					nRes = E_DEC_ERROR_OUTPUT;
					//2.2输出数据
					int outIndex = _dec.dequeueOutputBuffer(_outBufInfo, 10000);
					// Each poll waits up to 10 ms, then sleeps another 10 ms when no output is
					// ready.
					if (outIndex<0){
						Thread.sleep(10);
					}else{
						bSucess = true;
						if (out_info!=null){
							ByteBuffer  outBuf  = _dec.getOutputBuffer(outIndex);
							// A zero or negative length (unsupported color format or an empty
							// buffer) counts as failure even though output arrived.
							int len =  setDecResult(out_info,outBuf);
							
							if(len <= 0){
								bSucess = false;
							}
						}
						// Rendered when decoding to the surface, as InputData does.
						_dec.releaseOutputBuffer(outIndex, out_info == null);
						if(bSucess){
							nRes = 0;
						}
						break;
					}
					
					if( (System.currentTimeMillis()-start_time) >= 1000){
						break;
					}
				}while(true);
				
				if(bSucess){
					break;
				}
				else{
					CloseDec();
				}
			} catch (Exception e) {
				System.out.println("decoder-->hard:"+nRes+ "Error:" + e.toString());
				_bFoundIFrame = false;
				CloseDec();
			}
			// The surface is kept for the next color format and released after the last one.
			if (surface!=null && i == colorFormats.length-1){
				surface.release();
			}
			System.out.println("decoder Rsult:"+nRes);
			// Success breaks out earlier, so only failed attempts reach here and add -1000. An
			// output timeout gives -1004, and a start failure gives -2001 because it already
			// included -1000.
			if (nRes != 0){
				nRes = nRes + E_DEC_ERROR_INIT;
			}
		}
		
		return nRes;
	}
	
	/**
	 * Waits up to 0.4 s for an input buffer. If none frees up, it discards all ready output and
	 * clears the gate, so decoding restarts at the next I-frame. Otherwise it queues the whole
	 * frame with timestamp 0.
	 */
	private int DequeueInputData(byte[] frameData){
		int inIndex = _dec.dequeueInputBuffer(400000); 
		if(inIndex<0){ 
			int outIndex;
			while((outIndex = _dec.dequeueOutputBuffer(_outBufInfo, 0)) >= 0){
				_dec.releaseOutputBuffer(outIndex, false);
			}
			_bFoundIFrame = false;
		    return E_DEC_ERROR_INPUT;
		}

		int dataSize = frameData.length;
		ByteBuffer buffer = _inputBuffers[inIndex];
		buffer.clear();
		buffer.put(frameData, 0, dataSize);
		_nDecFrameCount ++;
		_dec.queueInputBuffer(inIndex, 0, dataSize, 0, 0);
		
		return 0;
	}
		
	private void showSupportedColorFormat(CodecCapabilities caps) {
	    for (int c : caps.colorFormats) {
	        System.out.println("decoder-->supported color format:" + c + "\t");
	    }
	}

	private boolean isColorFormatSupported(int colorFormat, CodecCapabilities caps) {
	    for (int c : caps.colorFormats) {
	        if (c == colorFormat) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Picks HEVC for type 3 and AVC otherwise. Configures the codec at the current size with the
	 * given color format (-1 leaves it unset) and the surface, starts it and caches its buffers.
	 * Registers this instance with DecoderManaer. RefreshParams must have set the size first.
	 * Codec failures surface as exceptions that InitMediaDec catches.
	 */
	private int StartDec(Surface surface, int nDecType, int nDecColorFormat) throws IOException{
		String strMim = MediaFormat.MIMETYPE_VIDEO_AVC;					//h264
		if(nDecType == 3){
			strMim = MediaFormat.MIMETYPE_VIDEO_HEVC;					//h265
		}
		MediaFormat format = MediaFormat.createVideoFormat(strMim, _nWidth, _nHeight);
		_dec = MediaCodec.createDecoderByType(strMim);
		if(_dec==null){
			return E_DEC_ERROR_START;
		}
		
		if(nDecColorFormat != -1){
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, nDecColorFormat);
		}
		_dec.configure(format, surface, null, 0);
		_dec.start();
		_inputBuffers = _dec.getInputBuffers();
		_outBuffers = _dec.getOutputBuffers();
		_outBufInfo = new BufferInfo();
		_nDecType = nDecType;
		DecoderManaer.AddHDec(this);
		
		return 0;
	}
	
	
	public int GetWidth(){
		return _nWidth;
	}
	
	public int GetHeight(){
		return _nHeight;
	}
	
	/**
	 * Must be set before the first I-frame reaches InitMediaDec, which builds the Surface from it.
	 */
	public void SetSurfacTexture(final SurfaceTexture texture){
		_videoTexture = texture;
	}
	
	/**
	 * Rendering path: it creates the codec with a null out_info, so the init output is rendered,
	 * then queues this same frame again. Returns 0, -1 before an I-frame, an InitMediaDec code,
	 * E_DEC_ERROR_INPUT, or -3 on an exception.
	 */
	public int InputData(final int[] params, byte[] frameData){
		int res = RefreshParams(params);
		if(res != 0){
			return res;
		}

		if (_dec==null){
			res = InitMediaDec(null, frameData);
			if(res != 0){
				return res;
			}
		}

		try {
			res = DequeueInputData(frameData);
			if(res != 0){
				return res;
			}
			// Waits up to 20 ms for the first output, then drains the rest without waiting,
			// rendering each one.
			int outIndex = _dec.dequeueOutputBuffer(_outBufInfo, 20000); 
			while(outIndex >= 0){
				_dec.releaseOutputBuffer(outIndex, true); 
				outIndex = _dec.dequeueOutputBuffer(_outBufInfo, 0); 
			}					
		} catch (Exception e) {
			return -3;
		}
		
		return 0;
	}
	
	
	/**
	 * Copies one output buffer into _pOutBuf and fills out_info[1..6], so out_info needs at least
	 * 7 entries; out_info[0] is left to the caller. On the first output after a start it reads the
	 * codec output format and returns -1 unless the color format is one of the three YUV 420 kinds
	 * handled. Otherwise it returns the byte count, 0 for a null buffer or -2 for an empty one.
	 */
	int setDecResult(int[] out_info, final ByteBuffer  outBuf){
		if (outBuf==null){
			return 0;
		}

		if (_nKeyWidth==0){
			//首次输出时，获适配器配置数据
			MediaFormat outputFormat  = _dec.getOutputFormat();

			int nColorFormat =  outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
			_nColorFormat = -1;
			switch (nColorFormat ) {
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
				_nColorFormat = 0; 
				break;

			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
				_nColorFormat = 1;
				break;
			default:
				break;
			}

			_nKeyWidth = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
			_nKeyHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
			System.out.println("decoder-->"+String.format("ColorFormate:%d; KeyWidth/Height(%d,%d)", nColorFormat, _nKeyWidth, _nKeyHeight));
			if(_nColorFormat != -1){
				;
			}
			else{
				System.out.println("decoder-->No Sup Colorformate:"+nColorFormat );
				return -1;
			}
		}
		int nSize = outBuf.remaining();
		if(nSize <= 0){
			return -2;
		}
		if(_pOutBuf==null||nSize > _pOutBuf.length){
			_pOutBuf = new byte[nSize];
		}

		outBuf.get(_pOutBuf, 0, nSize);

		out_info[1] = _nWidth;
		out_info[2] = _nHeight;
		out_info[3] = _nColorFormat;
		out_info[4] = nSize;
		out_info[5] = _nKeyWidth;
		out_info[6] = _nKeyHeight;
		return nSize;		
	}
		
	/**
	 * Byte path: out_info[0] gets the status. On the first usable I-frame the init output itself
	 * is returned, without queuing the frame again. Later frames wait up to 3 s for one output. A
	 * timeout returns null with status 0, so null alone does not mean an error.
	 */
	public byte[] Decode(int[] out_info, int params[], byte[] frameData){
		out_info[0] = RefreshParams(params);
		if(out_info[0] != 0){
			return null;
		}

		if (_dec==null){
			out_info[0] = InitMediaDec(out_info, frameData);
			if(out_info[0] != 0){
				return null;
			}
			return _pOutBuf;
		}
		
		try {
			out_info[0] = DequeueInputData(frameData);
			if(out_info[0] != 0){
				return null;
			}
			
			out_info[0] = 0;
			int outIndex = _dec.dequeueOutputBuffer(_outBufInfo, 3000000);
			if(outIndex < 0){
				return null;
			}
			
			byte[]  result    = null;
			ByteBuffer  outBuf = _dec.getOutputBuffer(outIndex);
			int size  =  setDecResult(out_info, outBuf);
			if(size > 0){
				result = _pOutBuf;
			}
			
			_dec.releaseOutputBuffer(outIndex, false); 
			return result;	
		} catch (Exception e) {
			out_info[0] = -3;
		}

		return null;
	}
		
	/**
	 * Flushes, stops and releases the codec, still releasing it if an earlier step throws. It then
	 * resets the gate and the stored output size and unregisters, so the next frame rebuilds
	 * everything. Does nothing when no codec exists.
	 */
	public void CloseDec(){
		if (_dec!=null){
			try {
				_inputBuffers = null;
				_outBuffers      = null;
				_outBufInfo   = null;
				_dec.flush();
				_dec.stop();
				_dec.release(); 
			} catch (Exception e) {
				e.printStackTrace();
				_dec.release();
			}
			_dec = null;
			_bFoundIFrame  = false;
			_nKeyWidth     = 0;
			_nKeyHeight    = 0;
			DecoderManaer.ReleaseHDec(this);
		}
	}
	
	/**
	 * Logs the first codec that is an encoder supporting video/avc, along with its color formats.
	 * nBestColorFormat ends as the last of four matched YUV 420 formats in list order, or 0 if
	 * none match; it is only logged.
	 */
	void PrintfDecInfo( )
	{
		MediaCodecInfo codecInfo = null;

		// Loop through the list of codecs
		int numCodecs = MediaCodecList.getCodecCount();
		for(int i = 0; i < numCodecs && codecInfo == null; ++i)
		{
		    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			
		    // Check type, skip if not an encoder or doesn't support desired MIME type
		    if(!info.isEncoder()) continue;
		    boolean isFound = false;
		    String[] types = info.getSupportedTypes();
		    for(int j = 0; j < types.length && !isFound; ++j)
		    {
		        if(types[j].equals("video/avc"))
		        {
		        	System.out.println("found");
		            isFound = true;
		        }
		    }
		    if(!isFound) continue;

		    // Found a suitable codec
		    codecInfo = info;
		}

		Log.d(TAG, "Found " + codecInfo.getName() + " supporting " + "video/avc");

		//GetDecCodecCap
		int nBestColorFormat = 0;
		CodecCapabilities cap = codecInfo.getCapabilitiesForType("video/avc");
		System.out.println("decoder length-"+cap.colorFormats.length+"=="+Arrays.toString(cap.colorFormats));
		for(int i = 0; i < cap.colorFormats.length; ++i)
		{   
	        switch(cap.colorFormats[i]){
	        	case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
	        		System.out.println("colorformat_sup:COLOR_TI_FormatYUV420PackedSemiPlanar");
	        		nBestColorFormat = cap.colorFormats[i];
	        		break;
	        		
		        case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
		        	System.out.println("colorformat_sup:COLOR_FormatYUV420PackedSemiPlanar");
		        	nBestColorFormat = cap.colorFormats[i];
		        	break;

	            case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
	            	System.out.println("colorformat_sup:COLOR_FormatYUV420SemiPlanar");
	            	nBestColorFormat = cap.colorFormats[i];
	            	break;
	            
	            case CodecCapabilities.COLOR_FormatYUV420Planar:
		        	System.out.println("colorformat_sup:COLOR_FormatYUV420Planar");
		        	nBestColorFormat = cap.colorFormats[i];
		        	break;     
				
	            case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
	            	System.out.println("colorformat_sup:COLOR_FormatYUV420PackedPlanar");
	            	break;
	            
	            default:
	                Log.d(TAG,"Skipping unsupported color format " + cap.colorFormats[i]);
	                break;
	        }
		}
		Log.d(TAG, "color format " + nBestColorFormat);
	}
}
