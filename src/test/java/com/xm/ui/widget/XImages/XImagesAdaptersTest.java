package com.xm.ui.widget.XImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xm.ui.base.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class XImagesAdaptersTest {
    private Activity activity;
    private final List<Object> shown = new ArrayList<>();

    /** Cells are frames holding the image, as a caller's grid cell would be. */
    private final IImagesAdapter cells = new IImagesAdapter() {
        public View NewView(Context context) {
            FrameLayout cell = new FrameLayout(context);
            cell.addView(new ImageView(context));
            return cell;
        }

        public ImageView GetImageView(View view) {
            return (ImageView) ((FrameLayout) view).getChildAt(0);
        }

        public void OnShow(View view, Object userObj) {
            shown.add(userObj);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.SetCurActive(activity);
    }

    private File folderWithImages(int n) throws Exception {
        File dir = Files.createTempDirectory("ximages").toFile();
        for (int i = 0; i < n; i++) {
            try (InputStream in = activity.getResources().openRawResource(R.drawable.trash_close)) {
                Files.copy(in, new File(dir, "snap" + i + ".jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        new File(dir, "notes.txt").createNewFile();
        return dir;
    }

    @Test
    public void imagesAdapterLoadsThumbnailsAndReportsTheSelectedImage() throws Exception {
        XImagesAdapter adapter = new XImagesAdapter(activity, cells);
        try {
            assertEquals(3, adapter.UpdateList(folderWithImages(3).getPath(), ".jpg", ""));
            View cell = adapter.getView(1, null, null);
            ImageView image = cells.GetImageView(cell);
            for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(image.getDrawable());
            final ImageView[] selected = new ImageView[1];
            adapter.SetSelectedListener(imageView -> selected[0] = imageView);
            cell.performClick();
            assertSame(image, selected[0]);
        } finally {
            adapter.Destoy();
        }
    }

    @Test
    public void listAdapterGroupsFilesByDayNewestFirst() {
        ListView list = new ListView(activity);
        XImagesListAdapter adapter = new XImagesListAdapter(activity, list, cells);
        try {
            adapter.AddItem("/sdcard/a.jpg", new int[]{2020, 3, 14, 9, 0, 0}, "a");
            adapter.AddItem("/sdcard/b.jpg", new int[]{2020, 3, 15, 9, 0, 0}, "b");
            adapter.AddItem("/sdcard/c.jpg", new int[]{2020, 3, 15, 10, 0, 0}, "c");
            adapter.Update();
            assertSame(adapter, list.getAdapter());
            assertEquals(2, adapter.getCount());
            View row = adapter.getView(0, null, list);
            TextView title = row.findViewById(R.id.tvTitle);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals("2020/3/15", title.getText().toString());
            GridView grid = row.findViewById(R.id.gvImages);
            assertEquals(2, grid.getAdapter().getCount());
            assertNotNull(adapter.getItem(0));
        } finally {
            adapter.StopLoadThread();
        }
    }
}
