/*
 * Keeps pan, rotate, pitch, zoom and field-of-view angles on the Java side and pushes them to
 * native code in applyPtz. refresh clamps these angles to ranges chosen by camera mount and shape
 * before requesting a render, and reset sets mount-dependent defaults and then refreshes.
 * onTouchEvent filters stray downs, cancels pending auto-adjust and animation, saves the angles
 * and anchor point into the gesture-state object when the finger count changes between one and
 * two, and feeds the event to a detector whose listener is that same state object. For mount 0,
 * lifting a finger schedules a native auto-adjust after 120 ms.
 */
package com.sytavel.vrsoft;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.core.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class PtzController extends VRController
{
	private int shape = 0;
	private int cameraMount = 0;
	private double panAngle = 0;
	private double rotateAngle = 0;		// 旋转角
	private double pitchAngle = 0;
	/**
	 * Passed unchanged to setPTZ; nothing here alters it from 60.
	 */
	private double fovAngle = 60;       // 镜头的视场角
	/**
	 * Only read when sending PTZ values to native code.
	 */
	private double zoomLevel = 1;
	/**
	 * Cancelled and dropped on each touch that passes the lock check.
	 */
	private GrandAnimation cameraAnimation = null;
	/**
	 * Pointer count of the previous accepted event, used to detect one-to-two and two-to-one
	 * finger transitions.
	 */
	private int lastPointerCount = 0;
	private Handler mHandler = null;
	/**
	 * Starts as ACTION_UP so the very first ACTION_DOWN is accepted.
	 */
	private int lastAction = MotionEvent.ACTION_UP;
	private GestureDetectorCompat mDetector;
	private PtzGestureState gestureState = null;
	/**
	 * When true, touches still cancel a pending auto-adjust but otherwise do nothing.
	 */
	private boolean touchLocked = false;
	
	class PtzGestureState extends GestureDetector.SimpleOnGestureListener {

		/* 用于记录滚动操作开始时候的 */
		public double savedPanAngle;
		public double savedRotateAngle;
		/**
		 * Set to -1 when a second finger lands, marking the start of a two-finger operation.
		 */
		public double savedRoll;
		private double savedPitchAngle;
		public double startX;
		public double startY;
	}
	
	/**
	 * Constructor
	 * @param nativeHandle
	 */
	public PtzController(Context context, VRSoftGLView view, int nativeHandle)
	{
		super(context, view, nativeHandle);
		
		gestureState = new PtzGestureState();
		mDetector = new GestureDetectorCompat(context, gestureState);
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Same auto-adjust code GestureController uses; removed on the next touch so it
				// only runs after 120 ms of no input.
				case 0x101:
					VRSoftJNI.autoAdjust(nativeHandle);
					refresh();
					break;
				default:
					break;
				}
			}

		};
	}
	
	private double clamp(double value, double lower, double upper) {
		// Example: clamp(120, 60, 100) gives 100, clamp(70, 60, 100) gives 70.
		if (value < lower) return lower;
		if (value > upper) return upper;
		return value;
	}
	
	private void clampAngles() {
		// Mounts 2 and 3 use fixed ranges regardless of shape.
		if (cameraMount == 2 || cameraMount == 3) {
			panAngle = clamp(panAngle, 0, 180);
			// Mount 3 turns on the negative side (reset puts it at -90), so its range mirrors 0..180.
			rotateAngle = cameraMount == 3 ? clamp(rotateAngle, -180, 0) : clamp(rotateAngle, 0, 180);
			pitchAngle = clamp(pitchAngle, 5, 90);
			return;
		}
		
		if (shape == 0) {
			// Shape 0 and any shape above 4 share this range; shapes 1 to 4 instead fix pitch at
			// 90 and allow only a narrow rotate window.
			rotateAngle = clamp(rotateAngle, 0, 85);
			pitchAngle = clamp(pitchAngle, 5, 90);
		} else if (shape == 1) {
			rotateAngle = clamp(rotateAngle, 60, 100);
			pitchAngle = 90;
		} else if (shape == 2) {
			rotateAngle = clamp(rotateAngle, -100, -60);
			pitchAngle = 90;
		} else if (shape == 3) {
			rotateAngle = clamp(rotateAngle, -45, 45);
			pitchAngle = 90;
		} else if (shape == 4) {
			rotateAngle = clamp(rotateAngle, -10, 10);
			pitchAngle = 90;
		} else {
			rotateAngle = clamp(rotateAngle, 0, 85);
			pitchAngle = clamp(pitchAngle, 5, 90);
		}
	}
	
	public void setCameraMount(int cameraMount) {
		this.cameraMount = cameraMount;
	}
	
	public void setShape(int shape) {
		this.shape = shape;
	}
	
	@Override
	public void refresh() {
		// Clamping runs on every refresh, so angles set by reset or elsewhere are pulled into
		// range before the render is requested.
		clampAngles();
		super.refresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent touchEvent) {

		// A down arriving before an up was seen is swallowed, and lastAction is not updated, so it
		// stays the earlier value until an event gets past this check.
		if (touchEvent.getAction() == MotionEvent.ACTION_DOWN && lastAction != MotionEvent.ACTION_UP) {
			return true;
		}
		lastAction = touchEvent.getAction();

		int pointerCount = touchEvent.getPointerCount();

		if (mHandler != null) {
			// Done before the lock check, so even locked touches cancel a pending auto-adjust.
			mHandler.removeMessages(0x101);
		}

		if (touchLocked) {
    		return true;
    	}

		if (cameraAnimation != null) {
			cameraAnimation.cancel();
			cameraAnimation = null;
		}
		
		Log.d("XMVREvent", " onTouch" + " : action = " + touchEvent.getAction());
		
		Log.d("XMVREvent", " onTouch" + " : touchEventFingerCount = " + lastPointerCount + "" +
						" pointerCount = " + pointerCount);
		
		// 记录双指操作开始时的角度
		if (lastPointerCount == 1 && pointerCount == 2) {
			gestureState.savedRoll = -1; // 标志是刚开始滚动操作
			gestureState.savedPitchAngle = pitchAngle;
		} else if (lastPointerCount == 2 && pointerCount == 1) {
			// When back to one finger, the drag is re-anchored at the remaining finger with the
			// current angles, so motion continues from there instead of jumping.
			gestureState.startX = touchEvent.getX();
			gestureState.startY = touchEvent.getY();
			gestureState.savedPanAngle = panAngle;
			gestureState.savedRotateAngle = rotateAngle;
		}
		lastPointerCount = pointerCount;
		
		mDetector.onTouchEvent(touchEvent);

		// Only mount 0 gets the delayed auto-adjust after finger up.
		if (touchEvent.getAction() == MotionEvent.ACTION_UP && cameraMount == 0
				&& mHandler != null){
			mHandler.sendEmptyMessageDelayed(0x101, 120);
		}
		return true;
	}


	@Override
	public void applyPtz() {
		VRSoftJNI.setPTZ(nativeHandle, panAngle, rotateAngle, pitchAngle, zoomLevel, fovAngle);
	}

	@Override
	public boolean isRotating() {
		return false;
	}

	@Override
	public void reset() {
		// Pan and pitch always reset to 90; rotate depends on mount and, for mount 0, on shape.
		// Mount 0 shape 1 gives 75, inside that shape's 60–100 range, and mount 3 gives -90,
		// inside -180–0. Other mount values keep the current rotate angle.
		panAngle = 90;
		pitchAngle = 90;
		if (cameraMount == 0) {
			if (shape == 1) {
				rotateAngle = 75;
			} else if (shape == 2){
				rotateAngle = -75;
			} else {
				rotateAngle = 0;
			}
		} else if (cameraMount == 1) {
			rotateAngle = 90;
		} else if (cameraMount == 2) {
			rotateAngle = 90;
		} else if (cameraMount == 3) {
			rotateAngle = -90;
		}
		refresh();
	}

}
