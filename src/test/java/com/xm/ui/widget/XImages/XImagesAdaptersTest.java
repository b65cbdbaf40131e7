/*
 * Robolectric tests for the image adapters, which load thumbnails off the main thread and then
 * show them in cells. setUp registers a fresh activity with APP. Tests write temporary folders of
 * JPEG copies of a drawable, build an adapter around an IImagesAdapter that supplies cells, and
 * then alternate short sleeps with idling the main looper until a bitmap appears. Every test stops
 * the adapter's loading in a finally block, so no loader work carries into the next test. The list
 * adapter's static thumbnail hook is put back to null after the one test that sets it.
 */
package com.xm.ui.widget.XImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import demo.xm.com.libxmfunsdk.R;

@RunWith(RobolectricTestRunner.class)
public class XImagesAdaptersTest {
    private Activity activity;
    /**
     * Filled by OnShow with the user object of each cell the adapter shows.
     */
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
        // The activity is registered as the current one before any adapter is made.
        APP.SetCurActive(activity);
    }

    /**
     * Writes n copies of the trash_close resource as snap0.jpg … snap(n-1).jpg, plus notes.txt.
     * With n = 3, the ".jpg" filter must skip the text file, so UpdateList returns 3, not 4.
     */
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
            // The thumbnail arrives asynchronously. Each round waits 20 ms and runs what was
            // posted to the main looper, for at most 50 rounds (about 1 s), and stops early once a
            // drawable is set.
            for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(image.getDrawable());
            final ImageView[] selected = new ImageView[1];
            adapter.SetSelectedListener(imageView -> selected[0] = imageView);
            // Clicking the cell hands the selected listener the very ImageView inside that cell.
            cell.performClick();
            assertSame(image, selected[0]);
        } finally {
            adapter.Destoy();
        }
    }

    /**
     * Each round gives the loader threads 10 ms and then runs whatever they posted to the main
     * looper.
     */
    private static void pump(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the image to show a bitmap other than old, and returns what it shows. */
    private static Bitmap waitForBitmap(ImageView image, Bitmap old) throws InterruptedException {
        // Tries up to 50 rounds of pump(2), about 1 s, and returns null if nothing new shows.
        // Comparing with old by reference tells a fresh load apart from the earlier bitmap.
        for (int i = 0; i < 50; i++) {
            Drawable d = image.getDrawable();
            Bitmap shown = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            if (shown != null && shown != old) {
                return shown;
            }
            pump(2);
        }
        return null;
    }

    @Test
    public void imagesAdapterLoadsAnotherFolderWithoutAScroll() throws Exception {
        XImagesAdapter adapter = new XImagesAdapter(activity, cells);
        try {
            adapter.UpdateList(folderWithImages(2).getPath(), ".jpg", "");
            ImageView image = cells.GetImageView(adapter.getView(1, null, null));
            Bitmap first = waitForBitmap(image, null);
            assertNotNull(first);
            // The same cell view is kept and getView is not called again, so the second folder's
            // bitmap has to reach it without a scroll.
            adapter.UpdateList(folderWithImages(2).getPath(), ".jpg", "");
            assertNotNull(waitForBitmap(image, first));
        } finally {
            adapter.Destoy();
        }
    }

    @Test
    public void listAdapterSetsItsImagesOnTheMainThreadOnly() throws Exception {
        // A concurrent set, because setImageBitmap may be called from any thread that reaches it.
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        IImagesAdapter recording = new IImagesAdapter() {
            public View NewView(Context context) {
                return new ImageView(context) {
                    @Override
                    public void setImageBitmap(Bitmap bm) {
                        threads.add(Thread.currentThread());
                        super.setImageBitmap(bm);
                    }
                };
            }

            public ImageView GetImageView(View view) {
                return (ImageView) view;
            }

            public void OnShow(View view, Object userObj) {
            }
        };
        XImagesListAdapter adapter = new XImagesListAdapter(activity, new ListView(activity), recording);
        try {
            adapter.SetDefBitmap(R.drawable.trash_close);
            // The first item is shown and loaded, and pump lets its image actually appear before
            // more items are added.
            adapter.AddItem("snap0.jpg", new int[]{2020, 3, 15, 9, 0, 0}, 0);
            adapter.getView(0, 0, null, null);
            pump(20);
            int n = adapter.GetShowItems().length;
            // n more items are added under an older day, as many as there are shown slots.
            for (int i = 1; i <= n; i++) {
                adapter.AddItem("snap" + i + ".jpg", new int[]{2020, 3, 14, 9, 0, 0}, i);
            }
            // a jump hands the first item's slot, which shows an image, to item n
            adapter.getView(n, 0, null, null);
            // Sleeping without idling means nothing posted to the main looper runs, so only a
            // direct call from a loader thread could add another thread to the set.
            Thread.sleep(200);
            assertEquals(Collections.singleton(Thread.currentThread()), threads);
        } finally {
            adapter.StopLoadThread();
        }
    }

    @Test
    public void listAdapterKeepsLoadingAfterAClearDuringALoad() throws Exception {
        File clip = File.createTempFile("clip", ".dav");
        // The hook counts down busy and then blocks for up to 2 s until release, so busy reaching
        // zero proves two hook calls were running at once.
        CountDownLatch busy = new CountDownLatch(2);
        CountDownLatch release = new CountDownLatch(1);
        XImagesListAdapter.SetOnFileTypeThumbnail(path -> {
            busy.countDown();
            try {
                release.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return "";
        });
        ListView list = new ListView(activity);
        XImagesListAdapter adapter = new XImagesListAdapter(activity, list, cells);
        try {
            adapter.SetDefBitmap(R.drawable.trash_close);
            for (int i = 0; i < 6; i++) {
                // Six items point to the same file and differ only in their seconds.
                adapter.AddItem(clip.getPath(), new int[]{2020, 3, 15, 9, 0, i}, i);
            }
            adapter.getView(0, 0, null, list);
            // both loaders are busy and the other items wait in the queue
            assertTrue(busy.await(2, TimeUnit.SECONDS));
            // Clear runs while both hook calls are still blocked. The new item added after release
            // must still load, which shows loading carries on after a clear made mid-load.
            adapter.Clear();
            release.countDown();
            pump(10);
            adapter.AddItem("snap.jpg", new int[]{2020, 3, 16, 9, 0, 0}, "new");
            adapter.Update();
            ImageView image = cells.GetImageView(adapter.getView(0, 0, null, list));
            assertNotNull(waitForBitmap(image, null));
        } finally {
            adapter.StopLoadThread();
            // The hook is static, so it is reset here to keep it from reaching later tests.
            XImagesListAdapter.SetOnFileTypeThumbnail(null);
        }
    }

    @Test
    public void listAdapterGroupsFilesByDayNewestFirst() {
        ListView list = new ListView(activity);
        XImagesListAdapter adapter = new XImagesListAdapter(activity, list, cells);
        try {
            // Three files over two days. Rows are days, so getCount is 2. Row 0 is the newest day,
            // titled "2020/3/15" with no zero padding, and its grid holds that day's two images.
            // Update also attaches the adapter to the list.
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
