/*
 * Reduces a parsed fisheye frame to what a renderer needs: a FishEyeVidType, the circle centre,
 * radius and image size, plus camera type and follow support. The frame constructor dispatches on
 * the struct class to applySW, applyHW or applyCM, and these set vidType through the lens-type or
 * scene tables below. A frame of none of those classes leaves vidType null. hasOffset and equals
 * read the resulting fields, and isSurfaceViewMatched tells whether a SurfaceView subclass can
 * render this vidType.
 */
package com.manager.device.fisheye;

import android.util.Log;
import android.view.SurfaceView;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.veldalio.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.sytavel.vrsoft.VRSoftGLView;

public class FishEyeParams {
	public int xCenter;
	public int yCenter;
	public int radius;
	public int imageWidth;
	public int imageHeight;
	public int cameraType;
	public boolean isSupportFollow;
	private FishEyeVidType vidType;

	/**
	 * Builds params for a known mode with no geometry, so hasOffset returns false.
	 */
	public FishEyeParams(FishEyeVidType vidType) {
		this.vidType = vidType;
		this.xCenter = 0;
		this.yCenter = 0;
		this.radius = 0;
		this.imageWidth = 0;
		this.imageHeight = 0;
	}

	public FishEyeParams(SDK_FishEyeFrame fishEyeFrame) {
		if (fishEyeFrame instanceof SDK_FishEyeFrameSW) {
			applySW((SDK_FishEyeFrameSW) fishEyeFrame);
		} else if (fishEyeFrame instanceof SDK_FishEyeFrameHW) {
			applyHW((SDK_FishEyeFrameHW) fishEyeFrame);
		} else if (fishEyeFrame instanceof SDK_FishEyeFrameCM) {
			applyCM((SDK_FishEyeFrameCM) fishEyeFrame);
		}
	}

	/**
	 * Geometry is kept only for a 180 or 360 lens whose five values are all positive; otherwise
	 * all five are zeroed and isSupportFollow stays false. Example: lensType 6 with centre
	 * 640,480, radius 500 and image 1280x960 gives GENERAL_180VR, keeps those values and sets
	 * isSupportFollow. The same frame with radius 0 is zeroed.
	 */
	private void applySW(SDK_FishEyeFrameSW fishEye) {
		this.vidType = lensTypeToVidType(fishEye.st_1_lensType);
		if (vidType == FishEyeVidType.GENERAL_VIDEO
				|| fishEye.st_2_centerOffsetX <= 0 || fishEye.st_3_centerOffsetY <= 0
				|| fishEye.st_4_radius <= 0 || fishEye.st_5_imageWidth <= 0
				|| fishEye.st_6_imageHeight <= 0) {
			this.xCenter = 0;
			this.yCenter = 0;
			this.radius = 0;
			this.imageWidth = 0;
			this.imageHeight = 0;
		} else {
			this.xCenter = fishEye.st_2_centerOffsetX;
			this.yCenter = fishEye.st_3_centerOffsetY;
			this.radius = fishEye.st_4_radius;
			this.imageWidth = fishEye.st_5_imageWidth;
			this.imageHeight = fishEye.st_6_imageHeight;
			this.isSupportFollow = fishEye.st_1_lensType == LENS_TYPE_SW_180B;
		}
	}

	/**
	 * A hardware frame carries no geometry here; only its scene chooses the mode.
	 */
	private void applyHW(SDK_FishEyeFrameHW fishEye) {
		this.vidType = sceneToVidType(fishEye.st_0_secene);
		this.xCenter = 0;
		this.yCenter = 0;
		this.radius = 0;
		this.imageWidth = 0;
		this.imageHeight = 0;
	}

	/**
	 * The geometry fields are not written and keep their default of 0.
	 */
	private void applyCM(SDK_FishEyeFrameCM fishEye) {
		this.vidType = FishEyeVidType.GENERAL_DISTORTION;
		this.cameraType = fishEye.st_0_camera;
	}

	/**
	 * Lens codes from the SW frame. Any code not listed maps to GENERAL_VIDEO.
	 */
	private static final int LENS_TYPE_COMMON = 0x00;
	private static final int LENS_TYPE_SW_360A = 0x01;
	private static final int LENS_TYPE_SW_360B = 0x02;
	private static final int LENS_TYPE_SW_180A = 0x03;
	private static final int LENS_TYPE_SW_180B = 0x06;

	private static FishEyeVidType lensTypeToVidType(int lensType) {
		switch (lensType) {
		case LENS_TYPE_COMMON:
			return FishEyeVidType.GENERAL_VIDEO;
		case LENS_TYPE_SW_180A:
		case LENS_TYPE_SW_180B:
			return FishEyeVidType.GENERAL_180VR;
		case LENS_TYPE_SW_360A:
		case LENS_TYPE_SW_360B:
			return FishEyeVidType.GENERAL_360VR;
		default:
			return FishEyeVidType.GENERAL_VIDEO;
		}
	}

	private static final int VIEW_SCENE_360 = 12;

	/**
	 * Scene 12 is the only one mapped to FISHEYE_360VR; every other scene gives GENERAL_VIDEO.
	 */
	private static FishEyeVidType sceneToVidType(int scene) {
		switch (scene) {
		case VIEW_SCENE_360:
			return FishEyeVidType.FISHEYE_360VR;
		}
		return FishEyeVidType.GENERAL_VIDEO;
	}

	/**
	 * True only when all five geometry values are positive, which applySW allows only for a 180 or
	 * 360 lens.
	 */
	public boolean hasOffset() {
		boolean needOffset = false;
		if (xCenter > 0 && yCenter > 0 && radius > 0 && imageWidth > 0 && imageHeight > 0) {
			needOffset = true;
		}
		return needOffset;
	}

	/**
	 * Compares vidType and the five geometry fields only. cameraType and isSupportFollow take no
	 * part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		FishEyeParams cp = (FishEyeParams) obj;
		return vidType == cp.vidType
				&& xCenter == cp.xCenter
				&& yCenter == cp.yCenter
				&& radius == cp.radius
				&& imageWidth == cp.imageWidth
				&& imageHeight == cp.imageHeight;
	}

	/**
	 * GENERAL_VIDEO needs a GLSurfaceView20. The 180 and 360 modes take a VRSoftGLView or a
	 * GL2JNIView, and GENERAL_DISTORTION needs a VRSoftGLView. Any other value, FISHEYE_360VR or a
	 * null vidType included, needs a GL2JNIView, and a null view never matches.
	 */
	public boolean isSurfaceViewMatched(SurfaceView surfaceView) {
		Log.e("XMMOnPlay", "vidType:" + vidType);
		if (surfaceView == null) {
			return false;
		}
		boolean matched = false;
		if (vidType == FishEyeVidType.GENERAL_VIDEO) {
			matched = (surfaceView instanceof GLSurfaceView20);
			if (matched) {
				Log.e("XMMOnPlay", "GLSurfaceView20");
			}
		} else if (vidType == FishEyeVidType.GENERAL_180VR
				|| vidType == FishEyeVidType.GENERAL_360VR) {
			matched = (surfaceView instanceof VRSoftGLView)
					|| (surfaceView instanceof GL2JNIView);
			if (matched) {
				if (surfaceView instanceof VRSoftGLView) {
					Log.e("XMMOnPlay", "VRSoftGLView");
				}
				if (surfaceView instanceof GL2JNIView) {
					Log.e("XMMOnPlay", "GL2JNIView");
				}
			}
		} else if (vidType == FishEyeVidType.GENERAL_DISTORTION) {
			matched = (surfaceView instanceof VRSoftGLView);
			if (matched) {
				Log.e("XMMOnPlay", "VRSoftGLView");
			}
		} else {
			matched = (surfaceView instanceof GL2JNIView);
			if (matched) {
				Log.e("XMMOnPlay", "GL2JNIView");
			}
		}
		return matched;
	}

	public FishEyeVidType getVidType() {
		return vidType;
	}
}
