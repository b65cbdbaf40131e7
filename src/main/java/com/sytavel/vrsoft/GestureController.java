/*
 * Turns touches on the VR view into native calls: an internal gesture listener forwards down,
 * fling, one-finger drag and (for view type 0) two-finger pinch to VRSoftJNI with the shared
 * native handle. A double tap posts a delayed message whose handler advances the view to the next
 * shape, picked from a list or fixed sequence by view type, camera mount and the wall-mode and
 * follow flags. Callers must keep shape and cameraMount current through the setters, since the
 * cycle reads them. Lifting the last finger reports touch-up, then schedules an auto-adjust and a
 * touch re-enable, and any later touch cancels a pending auto-adjust.
 */
package com.sytavel.vrsoft;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.core.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

public class GestureController extends VRController
{
	private VRGestureListener gestureListener = null;
	/**
	 * Only stored; the detector built from it in setGestureListener is what actually receives
	 * events.
	 */
	private GestureDetector.OnGestureListener userGestureListener;
	private GestureDetectorCompat gestureDetector = null;
	private GestureDetectorCompat userGestureDetector = null;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this controller and delivers all three delayed messages.
	 */
	private Handler mHandler = null;
	private GestureDetector.OnDoubleTapListener mDoubleTapListener;
	/**
	 * Last shape passed to setShape; the double-tap handler looks up its position to choose the
	 * next shape.
	 */
	private int shape = 0;
	/**
	 * 0 selects the desktop list on a double tap, 1 the doorbell-wall or ceiling list; other
	 * values make a type-0 double tap do nothing.
	 */
	private int cameraMount = 0;
	private final int MSG_AUTO_ADJUST = 0x101;
	private final int MSG_TOUCHABLE = 0x102;
	private final int MSG_DOUBLE_TAP = 0x103;
	private boolean doorBellWallMode;
	private boolean supportVRFollow;	 // 用于判断是否支持视频跟随功能
	/**
	 * Gates only the shape-cycling message; an external double-tap listener is still called when
	 * this is false.
	 */
	private boolean doubleTapEnabled = true;

	/**
	 * Gesture mode listener
	 */
	class VRGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			VRSoftJNI.onTouchDown(nativeHandle, e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocities arrive from the detector in pixels per second and are passed through
			// unchanged.
			VRSoftJNI.onTouchFling(nativeHandle, velocityX, velocityY);
			return true;
		}

    	@Override
    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    		
			// The current event e2 is required; three or more pointers fall through the switch but
			// still count as handled.
			if (e2 != null) {
				switch (e2.getPointerCount()) {
				case 1:
					VRSoftJNI.onTouchMove(nativeHandle, e2.getX(), e2.getY());
					break;

				case 2:
					// Pinch is forwarded only for view type 0; in other types a two-finger scroll
					// is consumed without effect.
					if (glView.getType() == 0) {
						MotionEvent.PointerCoords pointer0 = new MotionEvent.PointerCoords();
						MotionEvent.PointerCoords pointer1 = new MotionEvent.PointerCoords();
						e2.getPointerCoords(0, pointer0);
						e2.getPointerCoords(1, pointer1);
						VRSoftJNI.onTouchPinch(nativeHandle, pointer0.x, pointer0.y, pointer1.x, pointer1.y);
					}
					break;
				default:
					break;
				}
				return true;
			}

    		return false;
    	}
    	
    	
    	@Override
    	public boolean onDoubleTapEvent(MotionEvent e) {
    		// The detector calls this for the down, moves and up of the second tap, so removing
    		// before re-posting collapses them into one message that fires 120 ms after the last.
    		if ((doubleTapEnabled) && (mHandler != null)) {
    			mHandler.removeMessages(MSG_DOUBLE_TAP);
    			mHandler.sendEmptyMessageDelayed(MSG_DOUBLE_TAP, 120);
    		}
    		if (mDoubleTapListener != null) {
				return mDoubleTapListener.onDoubleTapEvent(e);
    		}
    		return false;
    	}

    	@Override
    	public void onLongPress(MotionEvent e) {
    		super.onLongPress(e);
    	}
    	
    	
	}
	

	public GestureController(Context ctx, VRSoftGLView view, int handle) {
		super(ctx, view, handle);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int type;

				switch (msg.what) {

				// Reached only if no new touch arrived within 120 ms of the finger lifting,
				// because onTouchEvent removes this message first.
				case MSG_AUTO_ADJUST:
					VRSoftJNI.autoAdjust(nativeHandle);
					refresh();
					break;
				// Fires 150 ms after finger up, after the auto-adjust at 120 ms.
				case MSG_TOUCHABLE:
					if (glView != null) {
						glView.setTouchable(true);
					}
					break;
				case MSG_DOUBLE_TAP:
					if (glView != null) {
						type = glView.getType();
						if (type == 0) {
							if (cameraMount == 0) {
								// Wraps at the end and also handles a shape not in the list:
								// indexOf returns -1, so currentIndex+1 picks element 0; with
								// three shapes and shape at index 2 the next is index 0.
								int currentIndex = indexOf(shape,VRSoftDefine.DESKTOP_SHAPES);
								if (currentIndex == VRSoftDefine.DESKTOP_SHAPES.size()-1) {
									glView.setShape(VRSoftDefine.DESKTOP_SHAPES.get(0));
								} else {
									glView.setShape(VRSoftDefine.DESKTOP_SHAPES.get(currentIndex+1));
								}
							} else if (cameraMount == 1) {
								// Wall mode uses the doorbell list, otherwise the ceiling list.
								if (doorBellWallMode) {
									int currentIndex = indexOf(shape,VRSoftDefine.DOORBELL_WALL_SHAPES);
									if (currentIndex == VRSoftDefine.DOORBELL_WALL_SHAPES.size()-1) {
										glView.setShape(VRSoftDefine.DOORBELL_WALL_SHAPES.get(0));
									} else {
										glView.setShape(VRSoftDefine.DOORBELL_WALL_SHAPES.get(currentIndex+1));
									}
								}
								else{
									int currentIndex = indexOf(shape,VRSoftDefine.CEIL_SHAPES);
									if (currentIndex == VRSoftDefine.CEIL_SHAPES.size()-1) {
										glView.setShape(VRSoftDefine.CEIL_SHAPES.get(0));
									} else {
										glView.setShape(VRSoftDefine.CEIL_SHAPES.get(currentIndex+1));
									}
								}
							}
						} else if (1 == type) {
							if (supportVRFollow) {
								if (shape == 0) {
									glView.setShape(5);
								} else if (shape == 5) {
									glView.setShape(0);
								}
							} else {
								// Without follow support type 1 cycles 0 → 5 → 3 → 7 → 10 → 0;
								// with it only 0 and 5 alternate. Any other shape value is left
								// unchanged.
								if (shape == 0) {
									glView.setShape(5);
								} else if (shape == 5) {
									glView.setShape(3);
								} else if (shape == 3) {
									glView.setShape(7);
								} else if (shape == 7) {
									glView.setShape(10);
								} else if (shape == 10) {
									glView.setShape(0);
								}
							}
						}
					}
					break;
				}
			}

		};
		
		gestureListener = new VRGestureListener();
		gestureDetector = new GestureDetectorCompat(ctx, gestureListener);
	}

	/**
	 * Returns the position of o in list, or -1 when the list is null or holds no match.
	 */
	private int indexOf(Object o, List<Integer> list) {
        int len = list == null ? 0 : list.size();
        if (o == null) {
            for (int i = 0; i < len; i++) {
                if (list.get(i) == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < len; i++) {
                // Compares int values rather than Integer references, because == on boxed integers
                // checks identity outside the small cached range.
                if (((Integer)o).intValue() == list.get(i).intValue()) {
                    return i;
                }
            }
        }
        return -1;
    }

	public void setCameraMount(int cameraMount) {
		this.cameraMount = cameraMount;
	}
	
	public void setShape(int shape) {
		this.shape = shape;
	}
	
	public void setDoubleTap(boolean enable){
		doubleTapEnabled = enable;
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHandler != null) {
			// Cancels a pending auto-adjust so it cannot run while the user is touching again.
			mHandler.removeMessages(MSG_AUTO_ADJUST);
		}

		// The internal detector sees each event first, then the optional user detector sees the
		// same event.
		gestureDetector.onTouchEvent(event);
		if (userGestureDetector != null) {
			userGestureDetector.onTouchEvent(event);
		}

		// getAction() equals ACTION_UP only when the last finger lifts; a secondary finger lifting
		// reports ACTION_POINTER_UP instead.
		if (event.getAction() == MotionEvent.ACTION_UP) {

			VRSoftJNI.onTouchUp(nativeHandle, event.getX(), event.getY());
			mHandler.sendEmptyMessageDelayed(MSG_AUTO_ADJUST, 120);
			mHandler.sendEmptyMessageDelayed(MSG_TOUCHABLE, 150);
		}

		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void applyPtz() {
		// Do nothing
	}

	@Override
	public boolean isRotating() {
		return false;
	}

	@Override
	public void reset() {

	}

	public void setGestureListener(GestureDetector.OnGestureListener listener){
		userGestureListener = listener;
		// Replaces any earlier user detector; only one external listener is active at a time.
		userGestureDetector = new GestureDetectorCompat(mContext, listener);
	}

	public void setmDoubleTapListener(GestureDetector.OnDoubleTapListener mDoubleTapListener) {
		this.mDoubleTapListener = mDoubleTapListener;
	}

	public boolean isDoorBellWallMode() {
		return doorBellWallMode;
	}

	public void setDoorBellWallMode(boolean doorBellWallMode) {
		this.doorBellWallMode = doorBellWallMode;
	}

	public void setSupportVRFollow(boolean supportVRFollow) {
		this.supportVRFollow = supportVRFollow;
	}
}
