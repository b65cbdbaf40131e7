/*
 * Each widget is sized by hand with exact measure specs and a layout at the origin, drawn once
 * into a Recorder, and checked against the recorded geometry, colours and text. Recorder logs the
 * arguments of drawRect, drawText and drawPath in call order and draws nothing for them, so list
 * indexes follow the order the widget issues its calls. Any other draw call goes through to the
 * real bitmap canvas underneath. The shared activity serves only as each widget's Context.
 */
package com.xm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.xm.linke.face.FaceFeature;
import com.xm.ui.widget.data.RecordInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import demo.xm.com.libxmfunsdk.R;

/**
 * Widgets whose job is what they draw: each is sized, drawn into a recording canvas and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawnWidgetsTest {
    /**
     * JUnit makes a new test instance per method, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records rectangles (left, top, right, bottom, colour), texts and path bounds. */
    static class Recorder extends Canvas {
        final List<float[]> rects = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<Integer> textColours = new ArrayList<>();
        final List<RectF> paths = new ArrayList<>();

        Recorder() {
            super(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(float l, float t, float r, float b, Paint paint) {
            // Each entry holds six floats: left, top, right, bottom, then the colour and the style
            // ordinal, which the tests cast back with (int).
            rects.add(new float[]{l, t, r, b, paint.getColor(), paint.getStyle().ordinal()});
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            // The RectF overload forwards here, so rectangles drawn either way end up in one list.
            drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            textColours.add(paint.getColor());
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            RectF bounds = new RectF();
            // Only each path's bounds are kept, which is all the square-progress checks need.
            path.computeBounds(bounds, true);
            paths.add(bounds);
        }
    }

    /**
     * EXACTLY on both axes fixes the size whatever the layout params, and laying out at the origin
     * keeps drawn coordinates in the view's own space.
     */
    private static void size(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    private static Recorder draw(View v) {
        Recorder canvas = new Recorder();
        v.draw(canvas);
        return canvas;
    }

    @Test
    public void faceFrameViewScalesFaceBoxesToTheView() {
        FaceFrameView v = new FaceFrameView(activity);
        // The view is 640x360 against a 1280x720 source, a scale of 0.5 on each axis, so the face
        // box (100, 200, 300, 400) becomes (50, 100, 150, 200).
        size(v, 640, 360);
        FaceFeature face = new FaceFeature();
        face.faceRect = new RectF(100, 200, 300, 400);
        v.setFaceFeature(new FaceFeature[]{face}, 1280, 720);
        float[] box = draw(v).rects.get(0);
        assertEquals(50f, box[0], 0f);
        assertEquals(100f, box[1], 0f);
        assertEquals(150f, box[2], 0f);
        assertEquals(200f, box[3], 0f);
        // Null faces with a zero source size must leave nothing drawn.
        v.setFaceFeature(null, 0, 0);
        assertTrue(draw(v).rects.isEmpty());
    }

    @Test
    public void simpleProgressBarFillsItsShareWithCentredText() {
        SimpleProgressBar v = new SimpleProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.PbColor, "#ff00ff00")
                .addAttribute(android.R.attr.text, "50%").build());
        // The view is made from code, so onFinishInflate is called by hand to apply the
        // attributes.
        v.onFinishInflate();
        size(v, 200, 40);
        // Progress 0.5 of the 200 px width puts the filled rectangle's right edge at 100.
        v.setProgress(0.5f);
        Recorder c = draw(v);
        assertEquals(100f, c.rects.get(0)[2], 0f);
        assertEquals(0xff00ff00, (int) c.rects.get(0)[4]);
        assertEquals(List.of("50%"), c.texts);
    }

    @Test
    public void simpleProgressBarMadeInCodeDrawsInItsTextColour() {
        SimpleProgressBar v = new SimpleProgressBar(activity);
        // setTextColorId is given a colour value, and that value is what the text is painted with.
        v.setTextColorId(0xff0000ff);
        v.setText("7%");
        size(v, 200, 40);
        assertEquals(List.of(0xff0000ff), draw(v).textColours);
    }

    @Test
    public void volumeViewFillsTheBarsUpToTheLevel() {
        VolumeView v = new VolumeView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.LevelCount, "3")
                .addAttribute(R.attr.LevelColor, "#ff00ff00").build());
        size(v, 200, 70);
        v.setLevel(1);
        Recorder c = draw(v);
        assertEquals(3, c.rects.size());
        // bars grow from the bottom, filled up to the level and outlined above it
        assertEquals(Paint.Style.FILL.ordinal(), (int) c.rects.get(1)[5]);
        assertEquals(Paint.Style.STROKE.ordinal(), (int) c.rects.get(2)[5]);
        // Bar 2's top is above bar 0's, so bars further along are taller.
        assertTrue(c.rects.get(2)[1] < c.rects.get(0)[1]);
        assertEquals(0xff00ff00, (int) c.rects.get(0)[4]);
    }

    @Test
    public void xcRoundRectImageViewDrawsItsTextInItsColour() {
        XCRoundRectImageView v = new XCRoundRectImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.xc_text, "3")
                .addAttribute(R.attr.xc_textColor, "#ff00ff00")
                .addAttribute(R.attr.xc_radius, "10px").build());
        v.setImageDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        size(v, 100, 100);
        Recorder c = draw(v);
        assertEquals(List.of("3"), c.texts);
        assertEquals(0xff00ff00, (int) c.textColours.get(0));
    }

    @Test
    public void xmRecordViewColoursEachRecordedMinute() {
        XMRecordView v = new XMRecordView(activity, Robolectric.buildAttributeSet().build());
        size(v, 600, 100);
        v.setShow(true);
        // With a time unit of 3600, the 600 px width holds 60 minutes, which gives the 10 px per
        // minute checked below.
        v.setTimeUnit(3600);
        v.setData(new char[][]{{0x21}});
        v.setShowTime("00:00");
        Recorder c = draw(v);
        // low nibble first: minute 0 is type 1, minute 1 is type 2; 10 px per minute
        assertEquals(RecordInfo.color_type[1], (int) c.rects.get(0)[4]);
        assertEquals(10f, c.rects.get(0)[2], 0f);
        assertEquals(RecordInfo.color_type[2], (int) c.rects.get(1)[4]);
        assertEquals(20f, c.rects.get(1)[2], 0f);
        assertEquals(60f, c.rects.get(1)[3], 0f);
        assertEquals(List.of("00:00"), c.texts);
        // Hidden, the view draws no rectangles at all.
        v.setShow(false);
        assertTrue(draw(v).rects.isEmpty());
    }

    @Test
    public void squareProgressViewRunsClockwiseFromTheTopMiddle() {
        SquareProgressBar bar = new SquareProgressBar(activity);
        size(bar, 200, 200);
        bar.setWidth(4);
        // With a stroke 4 px wide, 50% runs from the top middle at x 100 down the right side, so
        // the bounds reach 200 - 4 / 2 = 198 on the right and bottom.
        bar.setProgress(50);
        SquareProgressView v = (SquareProgressView) bar.findViewById(R.id.squareProgressBar1);
        RectF half = draw(v).paths.get(0);
        assertEquals(100f, half.left, 0.5f);
        assertEquals(198f, half.right, 0.5f);
        assertEquals(198f, half.bottom, 0.5f);
        bar.setProgress(100);
        // At 100% the path has come round to the left side, 2 px in, which is half the stroke
        // width.
        assertEquals(2f, draw(v).paths.get(0).left, 0.5f);
        bar.setClearOnHundred(true);
        assertTrue(draw(v).paths.isEmpty());
        // Running the looper at the end drains any work the bar posted while it was updated.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
