/*
 * Tests for the adapter package. XListAdapter builds rows from a map of view id to value, and
 * reports show and click events with the row's position and user object. The first test checks
 * that inserting at 0 moves the first entry to position 1, and that show fires before click.
 * CircularProgressViewAdapter is a listener whose methods can be called without doing anything
 * visible, so a subclass overrides only the event it needs.
 */
package com.xm.ui.widget.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XListAdapterTest {

    @Test
    public void rowsAreBoundFromTheirMapsAndReportClicksWithTheirData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        List<String> events = new ArrayList<>();
        // ITEM_TEXT_VIEW is paired by index with text1, so each row's text1 value is written into
        // that TextView.
        XListAdapter adapter = new XListAdapter(activity,
                (a, view, position, rowData) -> events.add("click " + position + " " + rowData),
                list, android.R.layout.simple_list_item_1,
                new int[]{XListAdapter.ITEM_TEXT_VIEW}, new int[]{android.R.id.text1});
        adapter.SetOnShowListener((a, row, position, rowData) -> events.add("show " + position + " " + rowData));
        Map<Integer, Object> first = new HashMap<>();
        first.put(android.R.id.text1, "Garden");
        adapter.AddItem(first, "cam1");
        // Inserting "Door" at position 0 pushes the map added first to position 1, so row 1 shows
        // "Garden" with user object cam1.
        adapter.InsertItem(android.R.id.text1, "Door", 0, "cam2");
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("Garden", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        row.performClick();
        assertEquals(first, adapter.GetItemByObj("cam1"));
        // Getting the row fires show, and clicking it fires click, both carrying position 1 and
        // cam1, in that order.
        assertEquals(List.of("show 1 cam1", "click 1 cam1"), events);
    }

    @Test
    public void circularProgressViewAdapterLetsASubclassPickItsEvents() {
        final float[] last = {-1};
        CircularProgressViewAdapter adapter = new CircularProgressViewAdapter() {
            @Override
            public void onProgressUpdateEnd(float currentProgress) {
                last[0] = currentProgress;
            }
        };
        // Only onProgressUpdateEnd is overridden, so the other three calls leave last untouched,
        // and it ends at 100.
        adapter.onProgressUpdate(10f);
        adapter.onModeChanged(true);
        adapter.onAnimationReset();
        adapter.onProgressUpdateEnd(100f);
        assertEquals(100f, last[0], 0f);
    }
}
