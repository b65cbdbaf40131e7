package com.xm.ui.widget.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshHeaderTest {

    @Test
    public void headerFollowsPullStatesWithAVisibleLogo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshHeader header = new PullRefreshHeader(activity, null);
        header.onFinishInflate();
        View logo = header.findViewById(R.id.loading_icsee);
        assertTrue(logo.getLayoutParams().width > 0);
        header.setState(PullRefreshHeader.STATE_ARROWS_TO_TOP, 0.8f);
        assertEquals(PullRefreshHeader.STATE_ARROWS_TO_TOP, header.getState());
        header.setState(PullRefreshHeader.STATE_FRESHING, 1f);
        assertEquals(PullRefreshHeader.STATE_FRESHING, header.getState());
        header.setState(PullRefreshHeader.ACTION_FINISH, 0f);
        assertEquals(PullRefreshHeader.ACTION_FINISH, header.getState());
        header.setLoadingViewSize(60);
        assertEquals(60, logo.getLayoutParams().height);
    }
}
