/*
 * Drives PullRefreshHeader through pull, refresh and finish states and checks the logo's drawing
 * by counting the circles Robolectric's shadow canvas records, instead of comparing pixels.
 */
package com.xm.ui.widget.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshHeaderTest {

    /**
     * Draws v once onto a fresh 40 by 40 bitmap and returns the number of circles that canvas
     * recorded. A new canvas per call keeps counts from earlier states out of the result.
     */
    private static int circles(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return shadowOf(canvas).getCirclePaintHistoryCount();
    }

    @Test
    public void headerFollowsPullStatesWithAVisibleLogo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshHeader header = new PullRefreshHeader(activity, null);
        // The header is built with new rather than inflated, so onFinishInflate is called by hand
        // to set up its children.
        header.onFinishInflate();
        View logo = header.findViewById(R.id.loading_icsee);
        assertTrue(logo.getLayoutParams().width > 0);
        // Gives the logo 40 by 40 bounds, matching the test canvas, so draw has an area to paint.
        logo.layout(0, 0, 40, 40);
        // the pull shows the rings one by one; refreshing adds the orbiting dot, finishing stops it
        header.setState(PullRefreshHeader.STATE_ARROWS_TO_TOP, 0.8f);
        assertEquals(5, circles(logo));
        header.setState(PullRefreshHeader.STATE_FRESHING, 1f);
        assertEquals(7, circles(logo));
        header.setState(PullRefreshHeader.ACTION_FINISH, 0f);
        assertEquals(2, circles(logo));
    }
}
