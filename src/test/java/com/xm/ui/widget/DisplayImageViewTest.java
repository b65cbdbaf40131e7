package com.xm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.basic.G;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.lib.standin.World;
import com.sytavel.vrsoft.VRSoftGLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import demo.xm.com.libxmfunsdk.R;

/**
 * A picture without fisheye information is shown as a plain image. (The fisheye branch draws
 * through the GL dewarp view; a picture that cannot be decoded needs real decoding, which the
 * default graphics mode does not do.)
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayImageViewTest {

    @Test
    public void plainPictureIsShownFullSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        DisplayImageView v = new DisplayImageView(activity);
        parent.addView(v, new FrameLayout.LayoutParams(100, 100));

        File picture = File.createTempFile("picture", ".jpg");
        try (InputStream in = activity.getResources().openRawResource(R.drawable.trash_close)) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        v.setImagePath(picture.getPath());
        assertTrue(v.isShowImageSuccess());
        assertEquals(View.VISIBLE, v.getGeneralImageView().getVisibility());
        assertTrue(v.getGeneralImageView().getDrawable() instanceof BitmapDrawable);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.getLayoutParams().width);
        assertEquals(Color.parseColor("#323232"), ((ColorDrawable) parent.getBackground()).getColor());

        // until gestures are allowed, the viewer keeps every touch to itself
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertTrue(v.onInterceptTouchEvent(down));
        v.setHasGestureOperate(true);
        assertFalse(v.onInterceptTouchEvent(down));
    }

    /** A picture of a soft fisheye camera with the given lens (2: 360, 6: 180) in its header. */
    private static String fishEyePicture(int lensType) throws Exception {
        SDK_FishEyeFrameSW frame = new SDK_FishEyeFrameSW();
        frame.st_1_lensType = (byte) lensType;
        byte[] prefix = "FishEye\u0004".getBytes(StandardCharsets.US_ASCII);
        byte[] body = G.ObjToBytes(frame);
        byte[] comment = java.util.Arrays.copyOf(prefix, prefix.length + body.length);
        System.arraycopy(body, 0, comment, prefix.length, body.length);
        File picture = File.createTempFile("fisheye", ".jpg");
        assertTrue(World.writeJpeg(picture.getPath(), 64, 64, 0x808080, comment));
        return picture.getPath();
    }

    @Test
    public void secondFishEyePictureIsDrawnOnTheReadySurface() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        DisplayImageView v = new DisplayImageView(activity);
        parent.addView(v, new FrameLayout.LayoutParams(100, 100));
        VRSoftGLView gl = (VRSoftGLView) v.getChildAt(0);
        v.setImagePath(fishEyePicture(6));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gl.getType());
        // the surface keeps its size, so only setImagePath can draw the next picture
        v.setImagePath(fishEyePicture(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, gl.getType());
    }
}
