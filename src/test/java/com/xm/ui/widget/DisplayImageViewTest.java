package com.xm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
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
}
