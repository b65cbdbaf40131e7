/*
 * Checks FileUtils' size texts, record-name parsing and file operations, and BitmapUtils' JPEG
 * saving and video thumbnails. Everything is written into a TemporaryFolder that JUnit removes
 * after each test. The thumbnail case records a short clip through FunSDK's live-view calls, so an
 * actual video file exists to read a frame from.
 */
package com.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.lib.FunSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sizeTexts() {
        // 1536 bytes are 1.5 times 1024, shown with two decimals as 1.50KB; 2 times 1048576 gives
        // 2.00MB.
        assertEquals("1.50KB", FileUtils.FormetFileSize(1536));
        assertEquals("0B", FileUtils.FormetFileSize(0));
        assertEquals("2.00MB", FileUtils.FormetFileSize(2 * 1048576));
        // With a second argument of 1 the same 1536 is shown as 1.5M with one decimal; an argument
        // of 3 yields an empty string.
        assertEquals("1.5M", FileUtils.FormetFileSize(1536, 1));
        assertEquals("", FileUtils.FormetFileSize(1536, 3));
    }

    @Test
    public void recordFileNameToSecondsOfDay() {
        // Hours, minutes and seconds become seconds of the day: 10:00:00 is 10 times 3600, so
        // 36000, and 10:05:30 adds 330, giving 36330.
        assertArrayEquals(new int[]{36000, 36330}, FileUtils.fileNameToTime("x10:00:00-10:05:30.h264"));
        // Only a .h264 name is parsed; another extension, dashes as separators or non-digit fields
        // give null.
        assertNull(FileUtils.fileNameToTime("x10:00:00-10:05:30.mp4"));
        assertNull(FileUtils.fileNameToTime("x10-00-00-10-05-30.h264"));
        assertNull(FileUtils.fileNameToTime("xab:00:00-10:05:30.h264"));
    }

    @Test
    public void writeReadCopyAndDelete() throws Exception {
        String dir = tmp.getRoot().getAbsolutePath() + "/a/b";
        // makeRootDirectory creates both missing levels a and b.
        assertTrue(FileUtils.makeRootDirectory(dir));
        String src = dir + "/cfg.json";
        FileUtils.writeSDFile(src, "{\"Name\":\"x\"}");
        assertEquals("{\"Name\":\"x\"}", new String(FileUtils.readSDFile(src)));
        assertTrue(FileUtils.copyFile(src, dir + "/copy.json"));
        assertTrue(FileUtils.isFileExist(dir + "/copy.json"));
        // Copying a missing source returns false and leaves nothing behind at the target.
        assertFalse(FileUtils.copyFile(dir + "/none.json", dir + "/copy2.json"));
        // The 12-byte JSON text exists twice, as the original and the copy, so the folder totals
        // 24 bytes.
        assertEquals(24, FileUtils.getFileOrFilesSize(dir));
        // filePathFormat removes the space from the name and keeps everything else.
        assertEquals("2019-01-0110.00.00.jpg", FileUtils.filePathFormat("2019-01-01 10.00.00.jpg"));
        // Empties the folder but keeps it.
        assertTrue(FileUtils.deleteFiles(new File(tmp.getRoot(), "a")));
        assertTrue(new File(tmp.getRoot(), "a").isDirectory());
        // The subfolder b goes too, with the files in it; only the folder passed in remains.
        assertFalse(new File(dir).exists());
        assertFalse(FileUtils.isFileExist(src));
    }

    @Test
    public void bitmapSavedAsJpegAndVideoThumbnail() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        String path = tmp.getRoot() + "/pic.jpg";
        assertTrue(BitmapUtils.saveBitmapToFile(bitmap, path));
        assertEquals(32, BitmapFactory.decodeFile(path).getWidth());
        // A missing parent folder is not created, so saving there returns false.
        assertFalse(BitmapUtils.saveBitmapToFile(bitmap, tmp.getRoot() + "/none/pic.jpg"));

        // A picture is no video: no thumbnail.
        assertEquals("", BitmapUtils.getVideoThumbnail(context, path));
        // A video recorded from a live view gets "<name>.jpg" in the app's files.
        int user = FunSDK.RegUser((msg, ex) -> 0);
        FunSDK.DevSetLocalPwd("1f2e3d4c5b6a7001", "admin", "door2026");
        int player = FunSDK.MediaRealPlay(user, "1f2e3d4c5b6a7001", 0, 0, null, 0);
        String video = tmp.getRoot() + "/rec.mp4";
        // Recording is started and stopped, then playback stopped, so the file is complete before
        // a thumbnail is taken from it.
        FunSDK.MediaStartRecord(player, video, 0);
        FunSDK.MediaStopRecord(player, 0);
        FunSDK.MediaStop(player);
        String thumb = BitmapUtils.getVideoThumbnail(context, video);
        // The thumbnail takes the video's base name with .jpg and goes into getAndroidPath, not
        // next to the video.
        assertEquals(PathUtils.getAndroidPath(context) + File.separator + "rec.jpg", thumb);
        assertTrue(new File(thumb).isFile());
    }
}
